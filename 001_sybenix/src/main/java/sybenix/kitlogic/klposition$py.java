/*
 * Defines, through the Jython runtime, a Python class KlPosition that wraps one position record
 * (pos.data) and tracks how its quantity is split into parts or merged with other positions.
 * Loading runs f$0, which imports KlPositionPart and builds the class from the body in
 * KlPosition$1. Each method is a PyFunction whose code object, made in the constructor, carries an
 * index that call_function maps back to the Java method holding its body. Quantities and sums are
 * derived from the record's price, sumn, sumb and bquant, rounded to three places for fractional
 * units and truncated to int otherwise. Parts are created with createPart, quantity is moved
 * between positions by uniteWith, complete filters and renumbers the parts, and restCount reports
 * what is left unassigned.
 */
package sybenix.kitlogic;

import java.util.Arrays;

import org.python.compiler.APIVersion;
import org.python.compiler.MTime;
import org.python.core.CodeBootstrap;
import org.python.core.CodeLoader;
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyDictionary;
import org.python.core.PyFloat;
import org.python.core.PyFrame;
import org.python.core.PyFunction;
import org.python.core.PyFunctionTable;
import org.python.core.PyInteger;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyRunnableBootstrap;
import org.python.core.PyString;
import org.python.core.PyTuple;
import org.python.core.ThreadState;
import org.python.core.imp;

/**
 * Function table for the module: the runtime calls call_function with a code object's index, so
 * the code objects, their indexes and the switch must stay in step.
 */
@APIVersion(32)
@MTime(1749642840000L)
public class klposition$py extends PyFunctionTable implements PyRunnable {
   /**
    * Set by the constructor and passed to every Py.newCode call, so each code object dispatches
    * back into this instance.
    */
   static klposition$py self;
   /**
    * Code objects for the module body (f$0), the class body (f$1) and the twelve methods (f$2 to
    * f$13); each number equals the index its code object is given.
    */
   static PyCode f$0;
   static PyCode f$1;
   static PyCode f$2;
   static PyCode f$3;
   static PyCode f$4;
   static PyCode f$5;
   static PyCode f$6;
   static PyCode f$7;
   static PyCode f$8;
   static PyCode f$9;
   static PyCode f$10;
   static PyCode f$11;
   static PyCode f$12;
   static PyCode f$13;
   static PyString __doc__KlPosition$1;
   static PyString __doc__source$3;
   static PyString __doc__setQuantityForObject$4;
   static PyString __doc__setQuantity$5;
   static PyString __doc__uniteWith$6;
   static PyString __doc__hasUnited$7;
   static PyString __doc__uniqueKey$8;
   static PyString __doc__usedTimes$9;
   static PyString __doc__createPart$10;
   static PyString __doc__restCount$11;
   static PyString __doc__complete$12;
   static PyString sourcePath;
   /**
    * Key names looked up in pos.data; a record without one of them raises KeyError in the method
    * that reads it.
    */
   static PyString bcodeKey;
   static PyString codeKey;
   static PyString bquantKey;
   static PyInteger zero;
   static PyString priceKey;
   static PyString sumbKey;
   static PyString sumnKey;
   /**
    * setQuantityForObject treats the record's sumn and sumb as equal when they differ by less than
    * this.
    */
   static PyFloat tolerance;
   static PyString tmcunitKey;
   static PyString fractionalKey;
   static PyString posnumKey;
   /**
    * complete drops any part whose bquant is below this.
    */
   static PyFloat minBquant;
   /**
    * complete adds a remainder part only when the unassigned quantity is above this.
    */
   static PyFloat minPart;
   /**
    * Decimal places kept when a fractional-unit quantity is set.
    */
   static PyInteger roundDigits;
   static PyInteger one;
   static PyString reprFormat;

   /**
    * Module body: binds KlPositionPart from the klpositionpart module, then builds KlPosition with
    * object as its only base and stores it under that name.
    */
   public PyObject f$0(PyFrame frame, ThreadState state) {
      frame.setline(3);
      String[] importNames = new String[]{"KlPositionPart"};
      // Level -1 lets the import resolve klpositionpart either relative to this package or
      // absolutely, as Python 2 imports do.
      PyObject[] imported = imp.importFrom("klpositionpart", importNames, frame, -1);
      PyObject partClass = imported[0];
      frame.setlocal("KlPositionPart", partClass);
      frame.setline(5);
      PyObject[] bases = new PyObject[]{frame.getname("object")};
      PyObject positionClass = Py.makeClass("KlPosition", bases, f$1);
      frame.setlocal("KlPosition", positionClass);
      Arrays.fill(bases, (Object)null);
      frame.f_lasti = -1;
      return Py.None;
   }

   /**
    * Class body: each def becomes a PyFunction with no default arguments, and the locals
    * dictionary returned at the end becomes the class namespace.
    */
   public PyObject KlPosition$1(PyFrame frame, ThreadState state) {
      frame.setlocal("__module__", frame.getname("__name__"));
      frame.setlocal("__doc__", __doc__KlPosition$1);
      frame.setline(10);
      frame.setline(11);
      PyObject function = new PyFunction(frame.f_globals, Py.EmptyObjects, f$2, (PyObject)null);
      frame.setlocal("__init__", function);
      frame.setline(27);
      function = new PyFunction(frame.f_globals, Py.EmptyObjects, f$3, __doc__source$3);
      frame.setlocal("source", function);
      frame.setline(33);
      function = new PyFunction(frame.f_globals, Py.EmptyObjects, f$4, __doc__setQuantityForObject$4);
      frame.setlocal("setQuantityForObject", function);
      frame.setline(48);
      function = new PyFunction(frame.f_globals, Py.EmptyObjects, f$5, __doc__setQuantity$5);
      frame.setlocal("setQuantity", function);
      frame.setline(54);
      function = new PyFunction(frame.f_globals, Py.EmptyObjects, f$6, __doc__uniteWith$6);
      frame.setlocal("uniteWith", function);
      frame.setline(66);
      function = new PyFunction(frame.f_globals, Py.EmptyObjects, f$7, __doc__hasUnited$7);
      frame.setlocal("hasUnited", function);
      frame.setline(72);
      function = new PyFunction(frame.f_globals, Py.EmptyObjects, f$8, __doc__uniqueKey$8);
      frame.setlocal("uniqueKey", function);
      frame.setline(79);
      function = new PyFunction(frame.f_globals, Py.EmptyObjects, f$9, __doc__usedTimes$9);
      frame.setlocal("usedTimes", function);
      frame.setline(89);
      function = new PyFunction(frame.f_globals, Py.EmptyObjects, f$10, __doc__createPart$10);
      frame.setlocal("createPart", function);
      frame.setline(97);
      function = new PyFunction(frame.f_globals, Py.EmptyObjects, f$11, __doc__restCount$11);
      frame.setlocal("restCount", function);
      frame.setline(103);
      function = new PyFunction(frame.f_globals, Py.EmptyObjects, f$12, __doc__complete$12);
      frame.setlocal("complete", function);
      frame.setline(130);
      function = new PyFunction(frame.f_globals, Py.EmptyObjects, f$13, (PyObject)null);
      frame.setlocal("__repr__", function);
      return frame.getf_locals();
   }

   /**
    * Copies the fields it needs from pos.data; sumn and sumb are stored as given here and only
    * recalculated once setQuantity is called.
    */
   public PyObject __init__$2(PyFrame frame, ThreadState state) {
      frame.setline(12);
      PyObject value = frame.getlocal(1);
      frame.getlocal(0).__setattr__("pos", value);
      frame.setline(13);
      value = frame.getglobal("None");
      frame.getlocal(0).__setattr__("kitItemNum", value);
      frame.setline(14);
      PyObject[] items = Py.EmptyObjects;
      PyList parts = new PyList(items);
      Arrays.fill(items, (Object)null);
      frame.getlocal(0).__setattr__("parts", parts);
      frame.setline(15);
      // The fract flag comes from the nested tmcunit record and decides, here and in every later
      // quantity update, whether quantities stay fractional or are cut to int.
      value = frame.getlocal(1).__getattr__("data").__getitem__(tmcunitKey).__getitem__(fractionalKey);
      frame.getlocal(0).__setattr__("fract", value);
      frame.setline(18);
      if (frame.getlocal(0).__getattr__("fract").__nonzero__()) {
         frame.setline(18);
         value = frame.getlocal(1).__getattr__("data").__getitem__(bquantKey);
         frame.getlocal(0).__setattr__("bquant", value);
      } else {
         // int() truncates toward zero, so a record bquant of 2.9 is stored as 2 for a
         // non-fractional unit.
         value = frame.getglobal("int").__call__(state, frame.getlocal(1).__getattr__("data").__getitem__(bquantKey));
         frame.getlocal(0).__setattr__("bquant", value);
      }

      frame.setline(19);
      value = frame.getlocal(1).__getattr__("data").__getitem__(posnumKey);
      frame.getlocal(0).__setattr__("posnum", value);
      frame.setline(20);
      value = frame.getlocal(1).__getattr__("data").__getitem__(sumnKey);
      frame.getlocal(0).__setattr__("sumn", value);
      frame.setline(21);
      value = frame.getlocal(1).__getattr__("data").__getitem__(sumbKey);
      frame.getlocal(0).__setattr__("sumb", value);
      frame.setline(22);
      value = frame.getglobal("False");
      frame.getlocal(0).__setattr__("partOfDisKit", value);
      frame.setline(25);
      PyObject[] entries = Py.EmptyObjects;
      PyDictionary unitedPositions = new PyDictionary(entries);
      Arrays.fill(entries, (Object)null);
      // Maps a source position's posnum to the quantity taken from it by uniteWith; restCount
      // subtracts these values and hasUnited tests whether any exist.
      frame.getlocal(0).__setattr__("unitedPositions", unitedPositions);
      frame.f_lasti = -1;
      return Py.None;
   }

   /**
    * Returns the position itself; uniteWith calls source() on its argument to find the posnum key
    * and, when that argument is a KlPositionPart, the position whose quantity must shrink.
    */
   public PyObject source$3(PyFrame frame, ThreadState state) {
      frame.setline(30);
      frame.setline(31);
      PyObject result = frame.getlocal(0);
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Sets bquant, sumn and sumb on the given object using this position's record and unit type.
    * Example: fractional unit, price 10, quantity 2.5 gives sumn 25; with record sumn 30, sumb 27
    * and bquant 3 the sums differ, so sumb is 27 * 2.5 / 3 = 22.5.
    */
   public PyObject setQuantityForObject$4(PyFrame frame, ThreadState state) {
      frame.setline(39);
      frame.setline(40);
      PyObject value;
      if (frame.getlocal(0).__getattr__("fract").__nonzero__()) {
         frame.setline(40);
         // Rounds to three places, so 1.23456 becomes 1.235.
         value = frame.getglobal("round").__call__(state, frame.getlocal(2), roundDigits);
         frame.getlocal(1).__setattr__("bquant", value);
      } else {
         value = frame.getglobal("int").__call__(state, frame.getlocal(2));
         frame.getlocal(1).__setattr__("bquant", value);
      }

      frame.setline(41);
      value = frame.getlocal(0).__getattr__("pos").__getattr__("data");
      frame.setlocal(3, value);
      frame.setline(42);
      // sumn is always price times the new quantity, using the value just rounded or truncated.
      PyObject sum = frame.getlocal(3).__getitem__(priceKey)._mul(frame.getlocal(1).__getattr__("bquant"));
      frame.getlocal(1).__setattr__("sumn", sum);
      frame.setline(43);
      // When the record's two sums agree within tolerance, sumb copies sumn instead of being
      // scaled.
      PyObject sumsEqual = frame.getglobal("abs").__call__(state, frame.getlocal(3).__getitem__(sumnKey)._sub(frame.getlocal(3).__getitem__(sumbKey)))._lt(tolerance);
      if (sumsEqual.__nonzero__()) {
         frame.setline(44);
         sum = frame.getlocal(1).__getattr__("sumn");
         frame.getlocal(1).__setattr__("sumb", sum);
      } else {
         frame.setline(46);
         // Otherwise sumb is scaled by the share of the record's quantity now used; a record
         // bquant of zero raises ZeroDivisionError here.
         sum = frame.getlocal(3).__getitem__(sumbKey)._mul(frame.getlocal(1).__getattr__("bquant"))._div(frame.getlocal(3).__getitem__(bquantKey));
         frame.getlocal(1).__setattr__("sumb", sum);
      }

      frame.f_lasti = -1;
      return Py.None;
   }

   /**
    * Recalculates this position's own quantity and sums through setQuantityForObject, found as an
    * attribute lookup.
    */
   public PyObject setQuantity$5(PyFrame frame, ThreadState state) {
      frame.setline(51);
      frame.setline(52);
      frame.getlocal(0).__getattr__("setQuantityForObject").__call__(state, frame.getlocal(0), frame.getlocal(1));
      frame.f_lasti = -1;
      return Py.None;
   }

   /**
    * Moves all of pos's quantity into this position. Example: self.bquant 2 and pos.bquant 3 give
    * self 5, unitedPositions[source posnum] = 3 and pos 0.
    */
   public PyObject uniteWith$6(PyFrame frame, ThreadState state) {
      frame.setline(58);
      frame.setline(59);
      frame.getlocal(0).__getattr__("setQuantity").__call__(state, frame.getlocal(0).__getattr__("bquant")._add(frame.getlocal(1).__getattr__("bquant")));
      frame.setline(60);
      // srcPos is the position pos came from; for a plain KlPosition that is pos itself.
      PyObject value = frame.getlocal(1).__getattr__("source").__call__(state);
      frame.setlocal(2, value);
      frame.setline(61);
      value = frame.getlocal(1).__getattr__("bquant");
      // pos.bquant is read before pos is zeroed at the end, so the recorded amount is what was
      // taken; a second unite from the same source posnum overwrites the entry instead of adding
      // to it.
      frame.getlocal(0).__getattr__("unitedPositions").__setitem__(frame.getlocal(2).__getattr__("posnum"), value);
      frame.setline(62);
      // When a part is absorbed, its quantity is also removed from the position it came from, so
      // the source does not keep counting it.
      if (frame.getglobal("isinstance").__call__(state, frame.getlocal(1), frame.getglobal("KlPositionPart")).__nonzero__()) {
         frame.setline(63);
         frame.getlocal(2).__getattr__("setQuantity").__call__(state, frame.getlocal(2).__getattr__("bquant")._sub(frame.getlocal(1).__getattr__("bquant")));
      }

      frame.setline(64);
      // Zeroing comes last because the steps above still need pos's old quantity.
      frame.getlocal(1).__getattr__("setQuantity").__call__(state, zero);
      frame.f_lasti = -1;
      return Py.None;
   }

   /**
    * True when at least one position has been united into this one.
    */
   public PyObject hasUnited$7(PyFrame frame, ThreadState state) {
      frame.setline(69);
      frame.setline(70);
      PyObject result = frame.getglobal("bool").__call__(state, frame.getglobal("len").__call__(state, frame.getlocal(0).__getattr__("unitedPositions")));
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Tuple of bcode, code and price from the record, so positions with equal values in all three
    * give equal keys.
    */
   public PyObject uniqueKey$8(PyFrame frame, ThreadState state) {
      frame.setline(76);
      frame.setline(77);
      PyObject[] items = new PyObject[]{frame.getlocal(0).__getattr__("pos").__getattr__("data").__getitem__(bcodeKey), frame.getlocal(0).__getattr__("pos").__getattr__("data").__getitem__(codeKey), frame.getlocal(0).__getattr__("pos").__getattr__("data").__getitem__(priceKey)};
      PyTuple key = new PyTuple(items);
      Arrays.fill(items, (Object)null);
      frame.f_lasti = -1;
      return key;
   }

   /**
    * Counts the parts when there are any; with no parts, returns 1 if kitItemNum has been set to
    * something other than None and 0 otherwise.
    */
   public PyObject usedTimes$9(PyFrame frame, ThreadState state) {
      frame.setline(82);
      frame.setline(83);
      if (frame.getlocal(0).__getattr__("parts").__nonzero__()) {
         frame.setline(84);
         PyObject count = frame.getglobal("len").__call__(state, frame.getlocal(0).__getattr__("parts"));
         frame.f_lasti = -1;
         return count;
      } else {
         frame.setline(85);
         PyObject inKit = frame.getlocal(0).__getattr__("kitItemNum")._ne(frame.getglobal("None"));
         if (inKit.__nonzero__()) {
            frame.setline(86);
            frame.f_lasti = -1;
            return one;
         } else {
            frame.setline(87);
            frame.f_lasti = -1;
            return zero;
         }
      }
   }

   /**
    * Builds a KlPositionPart over this position, keeps it in parts and returns it to the caller
    * for further setup.
    */
   public PyObject createPart$10(PyFrame frame, ThreadState state) {
      frame.setline(92);
      frame.setline(93);
      PyObject part = frame.getglobal("KlPositionPart").__call__(state, frame.getlocal(0));
      frame.setlocal(1, part);
      frame.setline(94);
      frame.getlocal(0).__getattr__("parts").__getattr__("append").__call__(state, frame.getlocal(1));
      frame.setline(95);
      part = frame.getlocal(1);
      frame.f_lasti = -1;
      return part;
   }

   /**
    * Quantity not yet given to parts or recorded from united positions. Example: bquant 10, parts
    * with bquant 3 and 2, unitedPositions {7: 1} gives 10 - 5 - 1 = 4; with no parts or united
    * entries it returns bquant.
    */
   public PyObject restCount$11(PyFrame frame, ThreadState state) {
      frame.setline(100);
      frame.setline(101);
      PyObject bquant = frame.getlocal(0).__getattr__("bquant");
      PyObject sumFunction = frame.getglobal("sum");
      PyObject partQuantities = new PyList();
      // Local slot 1 holds the list's append method while the comprehension over parts collects
      // each part's bquant; it is deleted once the loop ends.
      frame.setlocal(1, partQuantities.__getattr__("append"));
      frame.setline(101);
      PyObject iterator = frame.getlocal(0).__getattr__("parts").__iter__();

      while(true) {
         frame.setline(101);
         PyObject item = iterator.__iternext__();
         if (item == null) {
            frame.setline(101);
            frame.dellocal(1);
            PyObject result = bquant._sub(sumFunction.__call__(state, partQuantities))._sub(frame.getglobal("sum").__call__(state, frame.getlocal(0).__getattr__("unitedPositions").__getattr__("values").__call__(state)));
            frame.f_lasti = -1;
            return result;
         }

         frame.setlocal(2, item);
         frame.setline(101);
         frame.getlocal(1).__call__(state, frame.getlocal(2).__getattr__("bquant"));
      }
   }

   /**
    * Rebuilds parts and numbers them using posNum, a callable that yields a new position number on
    * each call, then adds one part for any leftover quantity. Example: bquant 5, parts 2
    * (numbered), 0.0005 and 1.5 (unnumbered) keep 2 and 1.5, number the 1.5 part, and add a part
    * of 1.5 with its own number.
    */
   public PyObject complete$12(PyFrame frame, ThreadState state) {
      frame.setline(109);
      frame.setline(110);
      frame.setlocal(2, zero);
      frame.setline(112);
      PyObject[] items = Py.EmptyObjects;
      PyList newParts = new PyList(items);
      Arrays.fill(items, (Object)null);
      frame.setlocal(3, newParts);
      frame.setline(113);
      PyObject iterator = frame.getlocal(0).__getattr__("parts").__iter__();

      while(true) {
         frame.setline(113);
         PyObject item = iterator.__iternext__();
         if (item == null) {
            break;
         }

         frame.setlocal(4, item);
         frame.setline(114);
         // The first part reporting isWholePos ends the scan; it and every later part are not
         // carried into the new list.
         if (frame.getlocal(4).__getattr__("isWholePos").__call__(state).__nonzero__()) {
            break;
         }

         frame.setline(116);
         // Parts under minBquant are skipped, so they neither count toward partsCount nor stay in
         // parts.
         PyObject tooSmall = frame.getlocal(4).__getattr__("bquant")._lt(minBquant);
         if (tooSmall.__nonzero__()) {
            continue;
         }

         frame.setline(118);
         frame.setlocal(2, frame.getlocal(2)._iadd(frame.getlocal(4).__getattr__("bquant")));
         frame.setline(119);
         // Any falsy posnum, such as None or 0, gets a fresh number from posNum.
         if (frame.getlocal(4).__getattr__("posnum").__not__().__nonzero__()) {
            frame.setline(120);
            PyObject posnum = frame.getlocal(1).__call__(state);
            frame.getlocal(4).__setattr__("posnum", posnum);
         }

         frame.setline(121);
         frame.getlocal(3).__getattr__("append").__call__(state, frame.getlocal(4));
      }

      frame.setline(122);
      PyObject value = frame.getlocal(3);
      // From here on parts is the filtered list, which createPart appends to below.
      frame.getlocal(0).__setattr__("parts", value);
      frame.setline(124);
      frame.setlocal(5, frame.getlocal(0).__getattr__("bquant")._sub(frame.getlocal(2)));
      frame.setline(125);
      PyObject needsRestPart = frame.getlocal(0).__getattr__("parts");
      // The rest check runs only if some part survived; with an empty list no remainder part is
      // made, whatever the rest.
      if (needsRestPart.__nonzero__()) {
         needsRestPart = frame.getlocal(5)._gt(minPart);
      }

      if (needsRestPart.__nonzero__()) {
         frame.setline(126);
         // The new part is given the remaining quantity before it is numbered, and always gets a
         // fresh posNum value.
         frame.setlocal(4, frame.getlocal(0).__getattr__("createPart").__call__(state));
         frame.setline(127);
         frame.getlocal(4).__getattr__("setQuantity").__call__(state, frame.getlocal(5));
         frame.setline(128);
         value = frame.getlocal(1).__call__(state);
         frame.getlocal(4).__setattr__("posnum", value);
      }

      frame.f_lasti = -1;
      return Py.None;
   }

   /**
    * Formats the record's code with the current bquant and posnum, e.g. code A1, bquant 2.5,
    * posnum 4 give KlPosition(code=A1,bquant=2.5,posnum=4).
    */
   public PyObject __repr__$13(PyFrame frame, ThreadState state) {
      frame.setline(131);
      PyObject result = reprFormat._mod(new PyTuple(new PyObject[]{frame.getlocal(0).__getattr__("pos").__getattr__("data").__getitem__(codeKey), frame.getlocal(0).__getattr__("bquant"), frame.getlocal(0).__getattr__("posnum")}));
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Fills the shared static constants and builds all code objects; it must run before getMain or
    * call_function is used.
    */
   public klposition$py(String filename) {
      self = this;
      codeKey = PyString.fromInterned("code");
      __doc__uniqueKey$8 = PyString.fromInterned("");
      reprFormat = PyString.fromInterned("KlPosition(code=%s,bquant=%s,posnum=%s)");
      __doc__usedTimes$9 = PyString.fromInterned("");
      fractionalKey = PyString.fromInterned("fractional");
      __doc__KlPosition$1 = PyString.fromInterned("");
      __doc__source$3 = PyString.fromInterned("");
      __doc__setQuantity$5 = PyString.fromInterned("");
      bcodeKey = PyString.fromInterned("bcode");
      tmcunitKey = PyString.fromInterned("tmcunit");
      __doc__setQuantityForObject$4 = PyString.fromInterned("");
      sumnKey = PyString.fromInterned("sumn");
      priceKey = PyString.fromInterned("price");
      posnumKey = PyString.fromInterned("posnum");
      bquantKey = PyString.fromInterned("bquant");
      __doc__uniteWith$6 = PyString.fromInterned("");
      __doc__hasUnited$7 = PyString.fromInterned("");
      __doc__restCount$11 = PyString.fromInterned("");
      sumbKey = PyString.fromInterned("sumb");
      __doc__complete$12 = PyString.fromInterned("");
      roundDigits = Py.newInteger(3);
      __doc__createPart$10 = PyString.fromInterned("");
      sourcePath = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/kitlogic/klposition.py");
      one = Py.newInteger(1);
      minPart = Py.newFloat(1.0E-4D);
      minBquant = Py.newFloat(0.001D);
      tolerance = Py.newFloat(0.005D);
      zero = Py.newInteger(0);
      String[] varNames = new String[0];
      // Each Py.newCode call gives the argument count, local variable names, function name, first
      // source line and the index that call_function dispatches on.
      f$0 = Py.newCode(0, varNames, filename, "<module>", 0, false, false, self, 0, 
         (String[])null, (String[])null, 0, 4096);
      varNames = new String[0];
      f$1 = Py.newCode(0, varNames, filename, "KlPosition", 5, false, false, self, 1, 
         (String[])null, (String[])null, 0, 4096);
      varNames = new String[]{"self", "pos"};
      f$2 = Py.newCode(2, varNames, filename, "__init__", 11, false, false, self, 2, 
         (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self"};
      f$3 = Py.newCode(1, varNames, filename, "source", 27, false, false, self, 3, 
         (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self", "object", "bquant", "data"};
      f$4 = Py.newCode(3, varNames, filename, "setQuantityForObject", 33, false, false, 
         self, 4, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self", "bquant"};
      f$5 = Py.newCode(2, varNames, filename, "setQuantity", 48, false, false, self, 5, 
         (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self", "pos", "srcPos"};
      f$6 = Py.newCode(2, varNames, filename, "uniteWith", 54, false, false, self, 6, 
         (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self"};
      f$7 = Py.newCode(1, varNames, filename, "hasUnited", 66, false, false, self, 7, 
         (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self"};
      f$8 = Py.newCode(1, varNames, filename, "uniqueKey", 72, false, false, self, 8, 
         (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self"};
      f$9 = Py.newCode(1, varNames, filename, "usedTimes", 79, false, false, self, 9, 
         (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self", "part"};
      f$10 = Py.newCode(1, varNames, filename, "createPart", 89, false, false, self, 10, 
         (String[])null, (String[])null, 0, 4097);
      // restCount's extra locals are the comprehension's append slot and the loop variable,
      // matching the local indexes 1 and 2 used in restCount$11.
      varNames = new String[]{"self", "_[101_34]", ""};
      f$11 = Py.newCode(1, varNames, filename, "restCount", 97, false, false, self, 11, 
         (String[])null, (String[])null, 0, 4097);
      // complete takes two arguments, self and the posNum callable; the other four names are its
      // locals in slot order.
      varNames = new String[]{"self", "posNum", "partsCount", "newParts", "part", "rest"};
      f$12 = Py.newCode(2, varNames, filename, "complete", 103, false, false, self, 12, 
         (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self"};
      f$13 = Py.newCode(1, varNames, filename, "__repr__", 130, false, false, self, 13, 
         (String[])null, (String[])null, 0, 4097);
   }

   /**
    * Returns the module body code, which the runtime runs to define KlPosition.
    */
   public PyCode getMain() {
      return f$0;
   }

   /**
    * Runs the module body as a script by constructing the table with its own class path as the
    * file name.
    */
   public static void main(String[] args) throws Exception {
      Py.runMain(CodeLoader.createSimpleBootstrap(new klposition$py("sybenix/kitlogic/klposition$py").getMain()), args);
   }

   /**
    * Lets the runtime construct this table by reflection through its String constructor.
    */
   public static CodeBootstrap getCodeBootstrap() {
      return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(klposition$py.class);
   }

   /**
    * Routes each code object's index to the Java method holding that body.
    */
   public PyObject call_function(int index, PyFrame frame, ThreadState state) {
      switch (index) {
         case 0:
            return this.f$0(frame, state);
         case 1:
            return this.KlPosition$1(frame, state);
         case 2:
            return this.__init__$2(frame, state);
         case 3:
            return this.source$3(frame, state);
         case 4:
            return this.setQuantityForObject$4(frame, state);
         case 5:
            return this.setQuantity$5(frame, state);
         case 6:
            return this.uniteWith$6(frame, state);
         case 7:
            return this.hasUnited$7(frame, state);
         case 8:
            return this.uniqueKey$8(frame, state);
         case 9:
            return this.usedTimes$9(frame, state);
         case 10:
            return this.createPart$10(frame, state);
         case 11:
            return this.restCount$11(frame, state);
         case 12:
            return this.complete$12(frame, state);
         case 13:
            return this.__repr__$13(frame, state);
         // Indexes outside 0 to 13 have no code object and return null.
         default:
            return null;
      }
   }
}

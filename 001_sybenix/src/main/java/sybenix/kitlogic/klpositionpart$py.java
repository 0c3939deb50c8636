/*
 * Defines at runtime a Python class KlPositionPart that stands for one share of a parent position,
 * with its own quantity. The module body f$0 creates the class, and KlPositionPart$1 binds its
 * methods. Each method body is a Java method here, which the interpreter reaches through
 * call_function using the index given to Py.newCode in the constructor. The constructor must
 * therefore run before getMain or any call, since it fills every static constant and code object.
 * Most methods delegate to the parent object, so a part shares identity and merge state with the
 * position it came from.
 */
package sybenix.kitlogic;

import java.util.Arrays;

import org.python.compiler.APIVersion;
import org.python.compiler.MTime;
import org.python.core.CodeBootstrap;
import org.python.core.CodeLoader;
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyFloat;
import org.python.core.PyFrame;
import org.python.core.PyFunction;
import org.python.core.PyFunctionTable;
import org.python.core.PyInteger;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyRunnableBootstrap;
import org.python.core.PyString;
import org.python.core.PyTuple;
import org.python.core.ThreadState;

@APIVersion(32)
@MTime(1749642840000L)
public class klpositionpart$py extends PyFunctionTable implements PyRunnable {
   /**
    * Holds the most recently constructed instance, which is passed to every Py.newCode call so
    * that each code object dispatches back into this table.
    */
   static klpositionpart$py self;
   static PyString REPR_FORMAT;
   static PyString KEY_CODE;
   static PyString DOC_IS_WHOLE_POS;
   static PyString DOC_UNITE_WITH;
   static PyString DOC_HAS_UNITED;
   static PyString DOC_SOURCE;
   static PyString DOC_UNIQUE_KEY;
   static PyString SOURCE_FILE;
   static PyString DOC_SET_QUANTITY;
   static PyString DOC_CLASS;
   /**
    * Digits kept by round in isWholePos before the difference is compared with WHOLE_TOLERANCE.
    */
   static PyInteger ROUND_DIGITS;
   static PyInteger DEFAULT_BQUANT;
   static PyFloat WHOLE_TOLERANCE;
   /**
    * Code objects for the module, the class body and each method, created in the constructor; the
    * number after self in each newCode call is the case used in call_function.
    */
   static PyCode f$0;
   static PyCode KlPositionPart$1;
   static PyCode __init__$2;
   static PyCode setQuantity$3;
   static PyCode isWholePos$4;
   static PyCode uniteWith$5;
   static PyCode source$6;
   static PyCode uniqueKey$7;
   static PyCode hasUnited$8;
   static PyCode __repr__$9;

   /**
    * Module body: builds KlPositionPart with object as its only base and binds the class under its
    * name in the module namespace.
    */
   public PyObject f$0(PyFrame var1, ThreadState var2) {
      var1.setline(3);
      PyObject[] var3 = new PyObject[]{var1.getname("object")};
      PyObject var4 = Py.makeClass("KlPositionPart", var3, KlPositionPart$1);
      var1.setlocal("KlPositionPart", var4);
      var4 = null;
      Arrays.fill(var3, (Object)null);
      var1.f_lasti = -1;
      return Py.None;
   }

   /**
    * Class body: wraps each method code object in a PyFunction with no default arguments and the
    * matching doc constant, then returns the locals mapping, which makeClass uses as the class
    * namespace.
    */
   public PyObject KlPositionPart$1(PyFrame var1, ThreadState var2) {
      var1.setlocal("__module__", var1.getname("__name__"));
      var1.setlocal("__doc__", DOC_CLASS);
      var1.setline(6);
      PyString var3 = DOC_CLASS;
      var1.setline(7);
      PyObject[] var5 = Py.EmptyObjects;
      PyFunction var4 = new PyFunction(var1.f_globals, var5, __init__$2, (PyObject)null);
      var1.setlocal("__init__", var4);
      var3 = null;
      var1.setline(17);
      var5 = Py.EmptyObjects;
      var4 = new PyFunction(var1.f_globals, var5, setQuantity$3, DOC_SET_QUANTITY);
      var1.setlocal("setQuantity", var4);
      var3 = null;
      var1.setline(23);
      var5 = Py.EmptyObjects;
      var4 = new PyFunction(var1.f_globals, var5, isWholePos$4, DOC_IS_WHOLE_POS);
      var1.setlocal("isWholePos", var4);
      var3 = null;
      var1.setline(29);
      var5 = Py.EmptyObjects;
      var4 = new PyFunction(var1.f_globals, var5, uniteWith$5, DOC_UNITE_WITH);
      var1.setlocal("uniteWith", var4);
      var3 = null;
      var1.setline(37);
      var5 = Py.EmptyObjects;
      var4 = new PyFunction(var1.f_globals, var5, source$6, DOC_SOURCE);
      var1.setlocal("source", var4);
      var3 = null;
      var1.setline(43);
      var5 = Py.EmptyObjects;
      var4 = new PyFunction(var1.f_globals, var5, uniqueKey$7, DOC_UNIQUE_KEY);
      var1.setlocal("uniqueKey", var4);
      var3 = null;
      var1.setline(50);
      var5 = Py.EmptyObjects;
      var4 = new PyFunction(var1.f_globals, var5, hasUnited$8, DOC_HAS_UNITED);
      var1.setlocal("hasUnited", var4);
      var3 = null;
      var1.setline(56);
      var5 = Py.EmptyObjects;
      var4 = new PyFunction(var1.f_globals, var5, __repr__$9, (PyObject)null);
      var1.setlocal("__repr__", var4);
      var3 = null;
      return var1.getf_locals();
   }

   /**
    * Takes self and parent; stores parent and sets bquant to 0, posnum, sumn and sumb to None, and
    * partOfDisKit to False, so every attribute that other methods read exists once construction
    * finishes.
    */
   public PyObject __init__$2(PyFrame var1, ThreadState var2) {
      var1.setline(8);
      PyObject var3 = var1.getlocal(1);
      var1.getlocal(0).__setattr__("parent", var3);
      var3 = null;
      var1.setline(11);
      var3 = DEFAULT_BQUANT;
      var1.getlocal(0).__setattr__("bquant", var3);
      var3 = null;
      var1.setline(12);
      var3 = var1.getglobal("None");
      var1.getlocal(0).__setattr__("posnum", var3);
      var3 = null;
      var1.setline(13);
      var3 = var1.getglobal("None");
      var1.getlocal(0).__setattr__("sumn", var3);
      var3 = null;
      var1.setline(14);
      var3 = var1.getglobal("None");
      var1.getlocal(0).__setattr__("sumb", var3);
      var3 = null;
      var1.setline(15);
      var3 = var1.getglobal("False");
      var1.getlocal(0).__setattr__("partOfDisKit", var3);
      var3 = null;
      var1.f_lasti = -1;
      return Py.None;
   }

   /**
    * Does not assign bquant on this object itself; it passes self and the new value to
    * parent.setQuantityForObject, leaving the parent to decide how the quantity is recorded.
    */
   public PyObject setQuantity$3(PyFrame var1, ThreadState var2) {
      var1.setline(20);
      PyString var3 = DOC_SET_QUANTITY;
      var1.setline(21);
      PyObject var4 = var1.getlocal(0).__getattr__("parent").__getattr__("setQuantityForObject");
      PyObject[] var5 = new PyObject[]{var1.getlocal(0), var1.getlocal(1)};
      var4.__call__(var2, var5);
      var4 = null;
      var1.f_lasti = -1;
      return Py.None;
   }

   /**
    * Reads both bquant values at call time. For example, parent 2.5 and part 2.5 give a difference
    * of 0, which is below 0.001, so the result is True. Parent 2.5 and part 2.499 round to 0.001,
    * which is not below 0.001, so the result is False.
    */
   public PyObject isWholePos$4(PyFrame var1, ThreadState var2) {
      var1.setline(26);
      PyString var3 = DOC_IS_WHOLE_POS;
      var1.setline(27);
      // abs(round(parent.bquant - bquant, 3)) < 0.001
      PyObject var4 = var1.getglobal("abs").__call__(var2, var1.getglobal("round").__call__(var2, var1.getlocal(0).__getattr__("parent").__getattr__("bquant")._sub(var1.getlocal(0).__getattr__("bquant")), ROUND_DIGITS))._lt(WHOLE_TOLERANCE);
      var3 = null;
      var1.f_lasti = -1;
      return var4;
   }

   /**
    * Merges another part into this one. The pos argument must have a bquant attribute.
    */
   public PyObject uniteWith$5(PyFrame var1, ThreadState var2) {
      var1.setline(33);
      PyString var3 = DOC_UNITE_WITH;
      // The quantity is updated first, through setQuantity and so through the parent, using the
      // sum of both quantities; for example, 1 and 2 give setQuantity(3). Only after that is the
      // parent told to unite with pos.
      var1.setline(34);
      PyObject var4 = var1.getlocal(0).__getattr__("setQuantity");
      PyObject[] var5 = new PyObject[]{var1.getlocal(0).__getattr__("bquant")._add(var1.getlocal(1).__getattr__("bquant"))};
      var4.__call__(var2, var5);
      var4 = null;
      var1.setline(35);
      var4 = var1.getlocal(0).__getattr__("parent").__getattr__("uniteWith");
      PyObject[] var6 = new PyObject[]{var1.getlocal(1)};
      var4.__call__(var2, var6);
      var4 = null;
      var1.f_lasti = -1;
      return Py.None;
   }

   /**
    * Returns the parent object itself rather than a copy or an attribute of it.
    */
   public PyObject source$6(PyFrame var1, ThreadState var2) {
      var1.setline(40);
      PyString var3 = DOC_SOURCE;
      var1.setline(41);
      PyObject var4 = var1.getlocal(0).__getattr__("parent");
      var1.f_lasti = -1;
      return var4;
   }

   /**
    * Returns the parent's key, so every part built on the same parent reports the same key.
    */
   public PyObject uniqueKey$7(PyFrame var1, ThreadState var2) {
      var1.setline(47);
      PyString var3 = DOC_UNIQUE_KEY;
      var1.setline(48);
      PyObject var4 = var1.getlocal(0).__getattr__("parent").__getattr__("uniqueKey").__call__(var2);
      var1.f_lasti = -1;
      return var4;
   }

   /**
    * Reports the parent's state; a part keeps no merge flag of its own.
    */
   public PyObject hasUnited$8(PyFrame var1, ThreadState var2) {
      var1.setline(53);
      PyString var3 = DOC_HAS_UNITED;
      var1.setline(54);
      PyObject var4 = var1.getlocal(0).__getattr__("parent").__getattr__("hasUnited").__call__(var2);
      var1.f_lasti = -1;
      return var4;
   }

   /**
    * Builds the text from parent.pos.data indexed by the code key, this part's bquant and posnum,
    * and the parent's posnum. It therefore needs parent to have pos with an indexable data
    * attribute.
    */
   public PyObject __repr__$9(PyFrame var1, ThreadState var2) {
      var1.setline(57);
      PyObject var3 = REPR_FORMAT;
      PyObject[] var4 = new PyObject[]{var1.getlocal(0).__getattr__("parent").__getattr__("pos").__getattr__("data").__getitem__(KEY_CODE), var1.getlocal(0).__getattr__("bquant"), var1.getlocal(0).__getattr__("posnum"), var1.getlocal(0).__getattr__("parent").__getattr__("posnum")};
      PyTuple var6 = new PyTuple(var4);
      Arrays.fill(var4, (Object)null);
      PyObject var5 = var3._mod(var6);
      var1.f_lasti = -1;
      return var5;
   }

   /**
    * Fills every static field; var1 is the file name recorded in each code object. Because the
    * fields are static, each new instance replaces the values set by the one before.
    */
   public klpositionpart$py(String var1) {
      self = this;
      REPR_FORMAT = PyString.fromInterned("KlPositionPart(code=%s,bquant=%s,posnum=%s,parentpos=%s)");
      KEY_CODE = PyString.fromInterned("code");
      DOC_IS_WHOLE_POS = PyString.fromInterned("");
      DOC_UNITE_WITH = PyString.fromInterned("");
      DOC_HAS_UNITED = PyString.fromInterned("");
      DOC_SOURCE = PyString.fromInterned("");
      DOC_UNIQUE_KEY = PyString.fromInterned("");
      SOURCE_FILE = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/kitlogic/klpositionpart.py");
      DOC_SET_QUANTITY = PyString.fromInterned("");
      DOC_CLASS = PyString.fromInterned("");
      // Precision and tolerance used by isWholePos, and the starting quantity set by __init__.
      ROUND_DIGITS = Py.newInteger(3);
      DEFAULT_BQUANT = Py.newInteger(0);
      WHOLE_TOLERANCE = Py.newFloat(0.001);
      String[] var2 = new String[0];
      f$0 = Py.newCode(0, var2, var1, "<module>", 0, false, false, self, 0, (String[])null, (String[])null, 0, 4096);
      var2 = new String[0];
      KlPositionPart$1 = Py.newCode(0, var2, var1, "KlPositionPart", 3, false, false, self, 1, (String[])null, (String[])null, 0, 4096);
      // The name arrays list each function's parameters in order, and the first argument to
      // newCode gives their count.
      var2 = new String[]{"self", "parent"};
      __init__$2 = Py.newCode(2, var2, var1, "__init__", 7, false, false, self, 2, (String[])null, (String[])null, 0, 4097);
      var2 = new String[]{"self", "bquant"};
      setQuantity$3 = Py.newCode(2, var2, var1, "setQuantity", 17, false, false, self, 3, (String[])null, (String[])null, 0, 4097);
      var2 = new String[]{"self"};
      isWholePos$4 = Py.newCode(1, var2, var1, "isWholePos", 23, false, false, self, 4, (String[])null, (String[])null, 0, 4097);
      var2 = new String[]{"self", "pos"};
      uniteWith$5 = Py.newCode(2, var2, var1, "uniteWith", 29, false, false, self, 5, (String[])null, (String[])null, 0, 4097);
      var2 = new String[]{"self"};
      source$6 = Py.newCode(1, var2, var1, "source", 37, false, false, self, 6, (String[])null, (String[])null, 0, 4097);
      var2 = new String[]{"self"};
      uniqueKey$7 = Py.newCode(1, var2, var1, "uniqueKey", 43, false, false, self, 7, (String[])null, (String[])null, 0, 4097);
      var2 = new String[]{"self"};
      hasUnited$8 = Py.newCode(1, var2, var1, "hasUnited", 50, false, false, self, 8, (String[])null, (String[])null, 0, 4097);
      var2 = new String[]{"self"};
      __repr__$9 = Py.newCode(1, var2, var1, "__repr__", 56, false, false, self, 9, (String[])null, (String[])null, 0, 4097);
   }

   /**
    * Returns the module code object, so the interpreter runs f$0 and defines the class.
    */
   public PyCode getMain() {
      return f$0;
   }

   /**
    * Runs the module as a program: builds an instance named by its resource path and hands its
    * main code to the interpreter with the command-line arguments.
    */
   public static void main(String[] var0) throws Exception {
      Py.runMain(CodeLoader.createSimpleBootstrap((PyCode)(new klpositionpart$py("sybenix/kitlogic/klpositionpart$py")).getMain()), var0);
   }

   /**
    * Lets the interpreter create this table by reflection through the constructor that takes a
    * file name.
    */
   public static CodeBootstrap getCodeBootstrap() {
      return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(klpositionpart$py.class);
   }

   /**
    * Maps a code object's index to its method body; an index outside 0 to 9 returns null.
    */
   public PyObject call_function(int var1, PyFrame var2, ThreadState var3) {
      switch(var1) {
      case 0:
         return this.f$0(var2, var3);
      case 1:
         return this.KlPositionPart$1(var2, var3);
      case 2:
         return this.__init__$2(var2, var3);
      case 3:
         return this.setQuantity$3(var2, var3);
      case 4:
         return this.isWholePos$4(var2, var3);
      case 5:
         return this.uniteWith$5(var2, var3);
      case 6:
         return this.source$6(var2, var3);
      case 7:
         return this.uniqueKey$7(var2, var3);
      case 8:
         return this.hasUnited$8(var2, var3);
      case 9:
         return this.__repr__$9(var2, var3);
      default:
         return null;
      }
   }
}

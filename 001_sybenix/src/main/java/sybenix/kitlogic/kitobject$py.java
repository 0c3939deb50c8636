/*
 * Defines, on the Jython runtime, a Python module with two classes: KitObjectItem, which holds
 * catalog codes, a quantity, a name and conditions, and KitObject, a subclass of the imported
 * DiscountObject that holds a list of items plus byTmc, name and maxtimes. The constructor fills
 * the static constants and code objects, and each code object carries an index that call_function
 * maps back to one method here. That means an instance must be built before getMain or
 * call_function is used. Running the module body imports DiscountObject first and then builds both
 * classes from their body code. KitObject iterates and measures its items list, and its convert
 * fills missing flags with False.
 */
package sybenix.kitlogic;

import java.util.Arrays;

import org.python.compiler.APIVersion;
import org.python.compiler.MTime;
import org.python.core.CodeBootstrap;
import org.python.core.CodeLoader;
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyException;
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

@APIVersion(32)
@MTime(1749642840000L)
public class kitobject$py extends PyFunctionTable implements PyRunnable {
   /**
    * Latest constructed instance, passed to every Py.newCode so the runtime calls back into this
    * table; each new construction overwrites it and every other static field.
    */
   static kitobject$py self;
   static PyString itemDoc;
   static PyString kitObjectRepr;
   static PyString blankName;
   static PyString itemReprFormat;
   static PyString distributeByCheckName;
   static PyString sourceFile;
   static PyString kitDoc;
   /**
    * Default for the quantity parameter of KitObjectItem.__init__.
    */
   static PyInteger defaultQuantity;
   static PyString cartesianName;
   /**
    * Module body (index 0), handed out by getMain.
    */
   static PyCode moduleBody;
   static PyCode kitObjectItemBody;
   static PyCode kitObjectItemInit;
   static PyCode kitObjectItemConvert;
   static PyCode kitObjectItemRepr;
   static PyCode kitObjectBody;
   static PyCode kitObjectInit;
   static PyCode kitObjectIter;
   static PyCode kitObjectLen;
   static PyCode kitObjectConvert;
   static PyCode kitObjectRepr_;

   public PyObject f$0(PyFrame frame, ThreadState state) {
      frame.setline(3);
      String[] importNames = new String[]{"DiscountObject"};
      PyObject[] objects = imp.importFrom("sybenix.objectdiscount", importNames, frame, -1);
      PyObject value = objects[0];
      frame.setlocal("DiscountObject", value);
      importNames = null;
      frame.setline(5);
      objects = new PyObject[]{frame.getname("object")};
      // Py.makeClass runs kitObjectItemBody (KitObjectItem$1) to fill the new class namespace; the
      // base array is then cleared so it keeps no references.
      value = Py.makeClass("KitObjectItem", objects, kitObjectItemBody);
      frame.setlocal("KitObjectItem", value);
      Arrays.fill(objects, (Object)null);
      frame.setline(21);
      objects = new PyObject[]{frame.getname("DiscountObject")};
      value = Py.makeClass("KitObject", objects, kitObjectBody);
      frame.setlocal("KitObject", value);
      Arrays.fill(objects, (Object)null);
      // Setting f_lasti to -1 marks the frame as finished; every method here does this before
      // returning.
      frame.f_lasti = -1;
      return Py.None;
   }

   /**
    * Class body for KitObjectItem. The four defaults cover catalogCodes, quantity, name and
    * conditions, in the order of kitObjectItemInit's names. Calling KitObjectItem() therefore
    * gives catalogCodes None, quantity 1, name None and conditions None before __init__ adjusts
    * them.
    */
   public PyObject KitObjectItem$1(PyFrame frame, ThreadState state) {
      frame.setlocal("__module__", frame.getname("__name__"));
      frame.setlocal("__doc__", itemDoc);
      frame.setline(8);
      PyObject doc = itemDoc;
      frame.setline(9);
      PyObject[] defaults = new PyObject[]{frame.getname("None"), defaultQuantity, frame.getname("None"), frame.getname("None")};
      frame.setlocal("__init__", new PyFunction(frame.f_globals, defaults, kitObjectItemInit, (PyObject)null));
      frame.setline(15);
      PyObject[] noDefaults = Py.EmptyObjects;
      frame.setlocal("convert", new PyFunction(frame.f_globals, noDefaults, kitObjectItemConvert, (PyObject)null));
      frame.setline(18);
      PyObject[] reprDefaults = Py.EmptyObjects;
      frame.setlocal("__repr__", new PyFunction(frame.f_globals, reprDefaults, kitObjectItemRepr, (PyObject)null));
      return frame.getf_locals();
   }

   /**
    * Slots 1 to 4 are catalogCodes, quantity, name and conditions. A None catalogCodes or
    * conditions is replaced by a new empty list on each call, so instances never share a default
    * list. Quantity and name are stored as given.
    */
   public PyObject __init__$2(PyFrame frame, ThreadState state) {
      frame.setline(10);
      frame.setline(10);
      PyObject local = frame.getlocal(1);
      PyObject isNone = local._is(frame.getglobal("None"));
      local = null;
      Object value;
      if (isNone.__nonzero__()) {
         PyObject[] elements = Py.EmptyObjects;
         value = new PyList(elements);
         Arrays.fill(elements, (Object)null);
      } else {
         value = frame.getlocal(1);
      }

      PyObject attr;
      frame.getlocal(0).__setattr__("catalogCodes", attr = (PyObject)value);
      frame.setline(11);
      attr = frame.getlocal(3);
      frame.getlocal(0).__setattr__("name", attr);
      frame.setline(12);
      attr = frame.getlocal(2);
      frame.getlocal(0).__setattr__("quantity", attr);
      frame.setline(13);
      frame.setline(13);
      attr = frame.getlocal(4);
      isNone = attr._is(frame.getglobal("None"));
      if (isNone.__nonzero__()) {
         PyObject[] elements = Py.EmptyObjects;
         attr = new PyList(elements);
         Arrays.fill(elements, (Object)null);
      } else {
         attr = frame.getlocal(4);
      }

      frame.getlocal(0).__setattr__("conditions", attr);
      frame.f_lasti = -1;
      return Py.None;
   }

   /**
    * Returns the item itself unchanged, so items and kits both answer convert().
    */
   public PyObject convert$3(PyFrame frame, ThreadState state) {
      frame.setline(16);
      PyObject result = frame.getlocal(0);
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Quantity goes through %f and must be numeric. For example, catalogCodes ['A'], quantity 1 and
    * conditions [] give KitObjectItem(catalogCodes=['A'],quantity=1.000000,conditions=[]). The
    * name is not shown.
    */
   public PyObject __repr__$4(PyFrame frame, ThreadState state) {
      frame.setline(19);
      PyObject result = itemReprFormat._mod(new PyTuple(new PyObject[]{frame.getlocal(0).__getattr__("catalogCodes"), frame.getlocal(0).__getattr__("quantity"), frame.getlocal(0).__getattr__("conditions")}));
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Class body for KitObject. All four __init__ parameters (items, byTmc, name, maxtimes) default
    * to None.
    */
   public PyObject KitObject$5(PyFrame frame, ThreadState state) {
      frame.setlocal("__module__", frame.getname("__name__"));
      frame.setlocal("__doc__", kitDoc);
      frame.setline(24);
      PyObject doc = kitDoc;
      frame.setline(25);
      PyObject[] defaults = new PyObject[]{frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None")};
      frame.setlocal("__init__", new PyFunction(frame.f_globals, defaults, kitObjectInit, (PyObject)null));
      frame.setline(31);
      PyObject[] iterDefaults = Py.EmptyObjects;
      frame.setlocal("__iter__", new PyFunction(frame.f_globals, iterDefaults, kitObjectIter, (PyObject)null));
      frame.setline(35);
      defaults = Py.EmptyObjects;
      frame.setlocal("__len__", new PyFunction(frame.f_globals, defaults, kitObjectLen, (PyObject)null));
      frame.setline(38);
      PyObject[] noDefaults = Py.EmptyObjects;
      frame.setlocal("convert", new PyFunction(frame.f_globals, noDefaults, kitObjectConvert, (PyObject)null));
      frame.setline(47);
      noDefaults = Py.EmptyObjects;
      frame.setlocal("__repr__", new PyFunction(frame.f_globals, noDefaults, kitObjectRepr_, (PyObject)null));
      return frame.getf_locals();
   }

   /**
    * A None items becomes a new empty list per instance, so __iter__ and __len__ always find a
    * list in that case. byTmc, name and maxtimes are stored as given, even when they are None.
    */
   public PyObject __init__$6(PyFrame frame, ThreadState state) {
      frame.setline(26);
      frame.setline(26);
      PyObject local = frame.getlocal(1);
      PyObject isNone = local._is(frame.getglobal("None"));
      local = null;
      Object value;
      if (isNone.__nonzero__()) {
         PyObject[] elements = Py.EmptyObjects;
         value = new PyList(elements);
         Arrays.fill(elements, (Object)null);
      } else {
         value = frame.getlocal(1);
      }

      PyObject attr;
      frame.getlocal(0).__setattr__("items", attr = (PyObject)value);
      frame.setline(27);
      attr = frame.getlocal(2);
      frame.getlocal(0).__setattr__("byTmc", attr);
      frame.setline(28);
      attr = frame.getlocal(3);
      frame.getlocal(0).__setattr__("name", attr);
      frame.setline(29);
      attr = frame.getlocal(4);
      frame.getlocal(0).__setattr__("maxtimes", attr);
      frame.f_lasti = -1;
      return Py.None;
   }

   /**
    * Generator body. The first call takes the default branch and gets an iterator over self.items;
    * each later call resumes from savedLocals[3]. Each call yields one item, and running out
    * returns None with f_lasti at -1, which ends the generator. For example, items [a, b] yields
    * a, then b, then stops.
    */
   public PyObject __iter__$7(PyFrame frame, ThreadState state) {
      try {
         PyObject iterator;
         // Generator: f_lasti == 1 means resuming after a yield with the iterator kept in f_savedlocals
         switch (frame.f_lasti) {
            case 1: {
               Object[] savedLocals = frame.f_savedlocals;
               iterator = (PyObject)savedLocals[3];
               Object input = frame.getGeneratorInput();
               if (input instanceof PyException) {
                  // A PyException sent into the generator is raised here, at the suspended yield,
                  // before the next item is fetched.
                  throw (Throwable)input;
               }
               break;
            }
            default:
               frame.setline(32);
               iterator = frame.getlocal(0).__getattr__("items").__iter__();
               break;
         }

         frame.setline(32);
         PyObject item = iterator.__iternext__();
         if (item == null) {
            frame.f_lasti = -1;
            return Py.None;
         }

         frame.setlocal(1, item);
         frame.setline(33);
         frame.setline(33);
         PyObject result = frame.getlocal(1);
         frame.f_lasti = 1;
         // Slot 3 keeps the iterator that the resume branch reads back, and slot 4 keeps the
         // current item.
         Object[] savedLocals = new Object[]{null, null, null, iterator, item};
         frame.f_savedlocals = savedLocals;
         return result;
      } catch (Throwable thrown) {
         // Lets checked throwables leave without being wrapped.
         throw rethrow$(thrown);
      }
   }

   public PyObject __len__$8(PyFrame frame, ThreadState state) {
      frame.setline(36);
      // Uses the builtin len on items, so items must support len(); the default empty list gives
      // 0.
      PyObject result = frame.getglobal("len").__call__(state, frame.getlocal(0).__getattr__("items"));
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Each of byTmc, cartesian and distributeByCheck is set to False only when hasattr finds no
    * such attribute on the instance or its classes; values already present, even None, are kept.
    * After __init__, byTmc always exists, so only the other two usually change. Returns self.
    */
   public PyObject convert$9(PyFrame frame, ThreadState state) {
      frame.setline(39);
      PyObject missing = frame.getglobal("hasattr").__call__(state, frame.getlocal(0), blankName).__not__();
      PyObject value;
      if (missing.__nonzero__()) {
         frame.setline(40);
         value = frame.getglobal("False");
         frame.getlocal(0).__setattr__("byTmc", value);
         value = null;
      }

      frame.setline(41);
      missing = frame.getglobal("hasattr").__call__(state, frame.getlocal(0), cartesianName).__not__();
      if (missing.__nonzero__()) {
         frame.setline(42);
         value = frame.getglobal("False");
         frame.getlocal(0).__setattr__("cartesian", value);
         value = null;
      }

      frame.setline(43);
      missing = frame.getglobal("hasattr").__call__(state, frame.getlocal(0), distributeByCheckName).__not__();
      if (missing.__nonzero__()) {
         frame.setline(44);
         value = frame.getglobal("False");
         frame.getlocal(0).__setattr__("distributeByCheck", value);
         value = null;
      }

      frame.setline(45);
      // The local is reused to hold self as the return value.
      missing = frame.getlocal(0);
      frame.f_lasti = -1;
      return missing;
   }

   public PyObject __repr__$10(PyFrame frame, ThreadState state) {
      frame.setline(48);
      // Only maxtimes and items are shown, under the label maxtime. For example, maxtimes 2 and
      // items [] give KitObject(maxtime=2,items=[]).
      PyObject result = kitObjectRepr._mod(new PyTuple(new PyObject[]{frame.getlocal(0).__getattr__("maxtimes"), frame.getlocal(0).__getattr__("items")}));
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Fills the static constants and code objects. Each Py.newCode call gets an argument count, the
    * local names that define getlocal slots, and the index that call_function uses to reach the
    * matching method.
    */
   public kitobject$py(String filename) {
      self = this;
      itemDoc = PyString.fromInterned("");
      kitObjectRepr = PyString.fromInterned("KitObject(maxtime=%s,items=%s)");
      cartesianName = PyString.fromInterned("cartesian");
      itemReprFormat = PyString.fromInterned("KitObjectItem(catalogCodes=%s,quantity=%f,conditions=%s)");
      distributeByCheckName = PyString.fromInterned("distributeByCheck");
      sourceFile = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/kitlogic/kitobject.py");
      kitDoc = PyString.fromInterned("");
      defaultQuantity = Py.newInteger(1);
      blankName = PyString.fromInterned("byTmc");
      String[] varNames = new String[0];
      moduleBody = Py.newCode(0, varNames, filename, "<module>", 0, false, false, self, 0, (String[])null, (String[])null, 0, 4096);
      varNames = new String[0];
      kitObjectItemBody = Py.newCode(0, varNames, filename, "KitObjectItem", 5, false, false, self, 1, (String[])null, (String[])null, 0, 4096);
      varNames = new String[]{"self", "catalogCodes", "quantity", "name", "conditions"};
      // The order of these names fixes the slots read in __init__$2: 1 catalogCodes, 2 quantity, 3
      // name, 4 conditions.
      kitObjectItemInit = Py.newCode(5, varNames, filename, "__init__", 9, false, false, self, 2, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self"};
      kitObjectItemConvert = Py.newCode(1, varNames, filename, "convert", 15, false, false, self, 3, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self"};
      kitObjectItemRepr = Py.newCode(1, varNames, filename, "__repr__", 18, false, false, self, 4, (String[])null, (String[])null, 0, 4097);
      varNames = new String[0];
      kitObjectBody = Py.newCode(0, varNames, filename, "KitObject", 21, false, false, self, 5, (String[])null, (String[])null, 0, 4096);
      varNames = new String[]{"self", "items", "byTmc", "name", "maxtimes"};
      kitObjectInit = Py.newCode(5, varNames, filename, "__init__", 25, false, false, self, 6, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self", "item"};
      // Slot 1, item, is where __iter__$7 stores each value before yielding it.
      kitObjectIter = Py.newCode(1, varNames, filename, "__iter__", 31, false, false, self, 7, (String[])null, (String[])null, 0, 4129);
      varNames = new String[]{"self"};
      kitObjectLen = Py.newCode(1, varNames, filename, "__len__", 35, false, false, self, 8, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self"};
      kitObjectConvert = Py.newCode(1, varNames, filename, "convert", 38, false, false, self, 9, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self"};
      kitObjectRepr_ = Py.newCode(1, varNames, filename, "__repr__", 47, false, false, self, 10, (String[])null, (String[])null, 0, 4097);
   }

   /**
    * Entry point used by main and by the bootstrap to run the module body.
    */
   public PyCode getMain() {
      return moduleBody;
   }

   public static void main(String[] args) throws Exception {
      // Runs the module body as a script by building an instance with a filename string.
      Py.runMain(CodeLoader.createSimpleBootstrap(new kitobject$py("sybenix/kitlogic/kitobject$py").getMain()), args);
   }

   public static CodeBootstrap getCodeBootstrap() {
      // The runtime creates this table by reflection through the String constructor.
      return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(kitobject$py.class);
   }

   /**
    * Maps a code object's index to its method; an unknown index returns null.
    */
   public PyObject call_function(int index, PyFrame frame, ThreadState state) {
      switch (index) {
         case 0:
            return this.f$0(frame, state);
         case 1:
            return this.KitObjectItem$1(frame, state);
         case 2:
            return this.__init__$2(frame, state);
         case 3:
            return this.convert$3(frame, state);
         case 4:
            return this.__repr__$4(frame, state);
         case 5:
            return this.KitObject$5(frame, state);
         case 6:
            return this.__init__$6(frame, state);
         case 7:
            return this.__iter__$7(frame, state);
         case 8:
            return this.__len__$8(frame, state);
         case 9:
            return this.convert$9(frame, state);
         case 10:
            return this.__repr__$10(frame, state);
         default:
            return null;
      }
   }

   // Rethrows any throwable without declaring it (sneaky throw)
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      throw (T) thrown;
   }
}

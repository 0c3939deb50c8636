/*
 * Defines a Python module of discount-rate types and runs it on the Jython runtime. Each `$N`
 * method is the body of one module block, class body or function, and call_function dispatches to
 * it by the index stored in its PyCode. Loading the module runs f$0, which imports logging and
 * enum, creates a logger and then builds the classes. Each rate stores a type and a value, and
 * getAbsoluteValue turns it into an amount by calling one method on its obj argument.
 * CalculateDiscountRate first evaluates its value as a Python expression and hands the number to
 * createDiscountRate to pick the concrete class, while KitDiscountRate keeps a list of
 * KitDiscountRateItem pairs and looks a rate up by kit item.
 */
package sybenix;

import java.util.Arrays;

import org.python.compiler.APIVersion;
import org.python.compiler.MTime;
import org.python.core.CodeBootstrap;
import org.python.core.CodeLoader;
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyDictionary;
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

/**
 * Extends PyFunctionTable so the runtime can reach every body through call_function, and
 * implements PyRunnable so getMain exposes the module code; all state lives in static fields that
 * the constructor assigns.
 */
@APIVersion(32)
@MTime(1749642840000L)
public class discountrate$py extends PyFunctionTable implements PyRunnable {
   /**
    * Holds the most recently constructed instance; every PyCode built in the constructor points
    * back to it, so running any of those code objects ends in call_function on this instance.
    */
   static discountrate$py module;
   /**
    * Interned format strings used with Python's % operator; each holds one or two %s slots, filled
    * by the single value or tuple passed to _mod.
    */
   static PyString TYPE_FORMAT;
   static PyString KIT_ITEM_REPR_FORMAT;
   static PyString EVAL_LOG_FORMAT;
   static PyString MODE_ATTR;
   static PyString MODULE_DOC;
   static PyString EVAL_ERROR_FORMAT;
   static PyString CHECK_DOC;
   static PyString KIT_REPR_FORMAT;
   static PyString PERCENT_FORMAT;
   static PyString CALCULATED_VALUE_FORMAT;
   static PyString SOURCE_PATH;
   /**
    * Shared Python integer 0, returned by the base getAbsoluteValue, written to mode by convert
    * and used as the fallback value when eval fails.
    */
   static PyInteger ZERO;
   static PyString LOGGER_NAME;
   /**
    * Code objects built once in the constructor; each records its argument count, variable names
    * and the index that call_function maps back to the method holding its body.
    */
   static PyCode moduleCode;
   static PyCode discountRateTypeCode;
   static PyCode createDiscountRateCode;
   static PyCode lambdaCode;
   static PyCode discountRateCode;
   static PyCode discountRate_initCode;
   static PyCode discountRate_convertCode;
   static PyCode discountRate_getAbsoluteValueCode;
   static PyCode discountRate_getRateTypeCode;
   static PyCode percentDiscountRateCode;
   static PyCode percentDiscountRate_initCode;
   static PyCode percentDiscountRate_getAbsoluteValueCode;
   static PyCode percentDiscountRate_reprCode;
   static PyCode sumDiscountRateCode;
   static PyCode sumDiscountRate_initCode;
   static PyCode sumDiscountRate_getAbsoluteValueCode;
   static PyCode indexDiscountRateCode;
   static PyCode indexDiscountRate_initCode;
   static PyCode indexDiscountRate_getAbsoluteValueCode;
   static PyCode priceDiscountRateCode;
   static PyCode priceDiscountRate_initCode;
   static PyCode priceDiscountRate_getAbsoluteValueCode;
   static PyCode calculateDiscountRateCode;
   static PyCode calculateDiscountRate_initCode;
   static PyCode calculateDiscountRate_getAbsoluteValueCode;
   static PyCode kitDiscountRateItemCode;
   static PyCode kitDiscountRateItem_initCode;
   static PyCode kitDiscountRateItem_convertCode;
   static PyCode kitDiscountRateItem_reprCode;
   static PyCode kitDiscountRateCode;
   static PyCode kitDiscountRate_initCode;
   static PyCode kitDiscountRate_reprCode;
   static PyCode kitDiscountRate_addItemCode;
   static PyCode kitDiscountRate_iterCode;
   static PyCode kitDiscountRate_discountRateForItemCode;
   static PyCode kitDiscountRate_getAbsoluteValuesCode;

   /**
    * Runs the module body top to bottom. At module level the frame's locals are the globals that
    * the functions later read, so order matters: DiscountRate must be bound before its subclasses
    * look it up as a base, while createDiscountRate can come before the classes it names because
    * it reads them only when called.
    */
   public PyObject f$0(PyFrame frame, ThreadState state) {
      frame.setglobal("__doc__", MODULE_DOC);
      frame.setline(6);
      // The doc string is loaded again as a bare expression statement and discarded; __doc__ is
      // already set above.
      PyString docString = MODULE_DOC;
      frame.setline(9);
      PyObject value = imp.importOne("logging", frame, -1);
      frame.setlocal("logging", value);
      value = null;
      frame.setline(10);
      value = imp.importOne("enum", frame, -1);
      frame.setlocal("enum", value);
      value = null;
      frame.setline(11);
      // Logger named by LOGGER_NAME; CalculateDiscountRate.getAbsoluteValue writes its info and
      // error records to it through the global log.
      value = frame.getname("logging").__getattr__("getLogger").__call__(state, LOGGER_NAME);
      frame.setlocal("log", value);
      value = null;
      frame.setline(13);
      // Each class is made from a fresh bases array and its class-body code, then bound by name;
      // filling the array with null afterwards drops its reference to the base class.
      PyObject[] bases = new PyObject[]{frame.getname("enum").__getattr__("Enum")};
      PyObject classObject = Py.makeClass("DiscountRateType", bases, discountRateTypeCode);
      frame.setlocal("DiscountRateType", classObject);
      classObject = null;
      Arrays.fill(bases, (Object)null);
      frame.setline(21);
      PyObject[] defaults = Py.EmptyObjects;
      // Functions are created against the module globals, so global lookups in their bodies also
      // see names bound after this point.
      PyFunction function = new PyFunction(frame.f_globals, defaults, createDiscountRateCode, (PyObject)null);
      frame.setlocal("createDiscountRate", function);
      value = null;
      frame.setline(27);
      // KitDiscountRateItem derives straight from object, not from DiscountRate, so it has no
      // type, getAbsoluteValue or getRateType.
      bases = new PyObject[]{frame.getname("object")};
      classObject = Py.makeClass("DiscountRate", bases, discountRateCode);
      frame.setlocal("DiscountRate", classObject);
      classObject = null;
      Arrays.fill(bases, (Object)null);
      frame.setline(47);
      bases = new PyObject[]{frame.getname("DiscountRate")};
      classObject = Py.makeClass("PercentDiscountRate", bases, percentDiscountRateCode);
      frame.setlocal("PercentDiscountRate", classObject);
      classObject = null;
      Arrays.fill(bases, (Object)null);
      frame.setline(57);
      bases = new PyObject[]{frame.getname("DiscountRate")};
      classObject = Py.makeClass("SumDiscountRate", bases, sumDiscountRateCode);
      frame.setlocal("SumDiscountRate", classObject);
      classObject = null;
      Arrays.fill(bases, (Object)null);
      frame.setline(65);
      bases = new PyObject[]{frame.getname("DiscountRate")};
      classObject = Py.makeClass("IndexDiscountRate", bases, indexDiscountRateCode);
      frame.setlocal("IndexDiscountRate", classObject);
      classObject = null;
      Arrays.fill(bases, (Object)null);
      frame.setline(73);
      bases = new PyObject[]{frame.getname("DiscountRate")};
      classObject = Py.makeClass("PriceDiscountRate", bases, priceDiscountRateCode);
      frame.setlocal("PriceDiscountRate", classObject);
      classObject = null;
      Arrays.fill(bases, (Object)null);
      frame.setline(81);
      bases = new PyObject[]{frame.getname("DiscountRate")};
      classObject = Py.makeClass("CalculateDiscountRate", bases, calculateDiscountRateCode);
      frame.setlocal("CalculateDiscountRate", classObject);
      classObject = null;
      Arrays.fill(bases, (Object)null);
      frame.setline(98);
      bases = new PyObject[]{frame.getname("object")};
      classObject = Py.makeClass("KitDiscountRateItem", bases, kitDiscountRateItemCode);
      frame.setlocal("KitDiscountRateItem", classObject);
      classObject = null;
      Arrays.fill(bases, (Object)null);
      frame.setline(112);
      // KitDiscountRate derives from DiscountRate, so it inherits getAbsoluteValue, getRateType
      // and the mode-setting convert, overrides __init__ and __repr__, and adds the item methods.
      bases = new PyObject[]{frame.getname("DiscountRate")};
      classObject = Py.makeClass("KitDiscountRate", bases, kitDiscountRateCode);
      frame.setlocal("KitDiscountRate", classObject);
      classObject = null;
      Arrays.fill(bases, (Object)null);
      // An f_lasti of -1 marks the frame as finished before it returns.
      frame.f_lasti = -1;
      return Py.None;
   }

   /**
    * Class body for DiscountRateType, an enum.Enum subclass with four members, PERCENT, SUM, INDEX
    * and PRICE, each made by its own call to enum.Item. The returned locals dict becomes the class
    * namespace; each class-body method in this class hands its definitions to Py.makeClass the
    * same way.
    */
   public PyObject DiscountRateType$1(PyFrame frame, ThreadState state) {
      frame.setlocal("__module__", frame.getname("__name__"));
      frame.setline(14);
      PyObject item = frame.getname("enum").__getattr__("Item").__call__(state);
      frame.setlocal("PERCENT", item);
      item = null;
      frame.setline(15);
      item = frame.getname("enum").__getattr__("Item").__call__(state);
      frame.setlocal("SUM", item);
      item = null;
      frame.setline(18);
      item = frame.getname("enum").__getattr__("Item").__call__(state);
      frame.setlocal("INDEX", item);
      item = null;
      frame.setline(19);
      item = frame.getname("enum").__getattr__("Item").__call__(state);
      frame.setlocal("PRICE", item);
      item = null;
      return frame.getf_locals();
   }

   /**
    * Maps a rate type to its concrete class and builds it with the given value. The dict pairs
    * PERCENT, SUM, INDEX and PRICE with the four classes, and dict.get falls back to a
    * one-argument lambda that returns None. For example, type SUM with value 5 yields
    * SumDiscountRate(5), while any other type yields None instead of raising.
    */
   public PyObject createDiscountRate$2(PyFrame frame, ThreadState state) {
      frame.setline(22);
      // Classes and members are read from globals on each call, so the dict follows the current
      // module bindings.
      PyObject[] entries = new PyObject[]{frame.getglobal("DiscountRateType").__getattr__("PERCENT"), frame.getglobal("PercentDiscountRate"), frame.getglobal("DiscountRateType").__getattr__("SUM"), frame.getglobal("SumDiscountRate"), frame.getglobal("DiscountRateType").__getattr__("INDEX"), frame.getglobal("IndexDiscountRate"), frame.getglobal("DiscountRateType").__getattr__("PRICE"), frame.getglobal("PriceDiscountRate")};
      PyDictionary rateClasses = new PyDictionary(entries);
      Arrays.fill(entries, (Object)null);
      // The dict's bound get method is fetched first; the same variable then holds the chosen
      // class, and finally the constructed rate.
      PyObject result = rateClasses.__getattr__("get");
      PyObject rateType = frame.getlocal(0);
      frame.setline(25);
      PyObject[] lambdaDefaults = Py.EmptyObjects;
      PyFunction fallback = new PyFunction(frame.f_globals, lambdaDefaults, lambdaCode);
      result = result.__call__(state, rateType, fallback);
      // The chosen class, or the fallback lambda, is called with the value as its only argument.
      result = result.__call__(state, frame.getlocal(1));
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Body of the fallback lambda: it ignores its argument x and returns None.
    */
   public PyObject f$3(PyFrame frame, ThreadState state) {
      frame.setline(25);
      PyObject none = frame.getglobal("None");
      frame.f_lasti = -1;
      return none;
   }

   /**
    * Class body for the base DiscountRate: binds __init__ with a None default for type, convert,
    * getAbsoluteValue carrying CHECK_DOC as its docstring, and getRateType.
    */
   public PyObject DiscountRate$4(PyFrame frame, ThreadState state) {
      frame.setlocal("__module__", frame.getname("__name__"));
      frame.setline(28);
      PyObject[] initDefaults = new PyObject[]{frame.getname("None")};
      PyFunction function = new PyFunction(frame.f_globals, initDefaults, discountRate_initCode);
      frame.setlocal("__init__", function);
      initDefaults = null;
      frame.setline(31);
      PyObject[] convertDefaults = Py.EmptyObjects;
      function = new PyFunction(frame.f_globals, convertDefaults, discountRate_convertCode);
      frame.setlocal("convert", function);
      convertDefaults = null;
      frame.setline(36);
      PyObject[] getAbsoluteValueDefaults = Py.EmptyObjects;
      function = new PyFunction(frame.f_globals, getAbsoluteValueDefaults, discountRate_getAbsoluteValueCode, CHECK_DOC);
      frame.setlocal("getAbsoluteValue", function);
      getAbsoluteValueDefaults = null;
      frame.setline(44);
      PyObject[] getRateTypeDefaults = Py.EmptyObjects;
      function = new PyFunction(frame.f_globals, getRateTypeDefaults, discountRate_getRateTypeCode);
      frame.setlocal("getRateType", function);
      getRateTypeDefaults = null;
      return frame.getf_locals();
   }

   /**
    * Stores the type argument as self.type; the four fixed-type subclasses call this with their
    * own enum member, and CalculateDiscountRate passes its type argument through.
    */
   public PyObject __init__$5(PyFrame frame, ThreadState state) {
      frame.setline(29);
      PyObject rateType = frame.getlocal(1);
      frame.getlocal(0).__setattr__("type", rateType);
      rateType = null;
      frame.f_lasti = -1;
      return Py.None;
   }

   /**
    * Ensures self has a mode attribute. It sets mode to 0 only when hasattr reports it missing, so
    * an existing mode is kept, and it returns self so the call can be chained.
    */
   public PyObject convert$6(PyFrame frame, ThreadState state) {
      frame.setline(32);
      if (frame.getglobal("hasattr").__call__(state, frame.getlocal(0), MODE_ATTR).__not__().__nonzero__()) {
         frame.setline(33);
         PyObject mode = ZERO;
         frame.getlocal(0).__setattr__("mode", mode);
         mode = null;
      }

      frame.setline(34);
      PyObject result = frame.getlocal(0);
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Base amount for a rate: returns 0 whatever obj and check are, and subclasses replace it to
    * ask obj for a concrete amount.
    */
   public PyObject getAbsoluteValue$7(PyFrame frame, ThreadState state) {
      frame.setline(41);
      PyString docString = CHECK_DOC;
      frame.setline(42);
      PyObject result = ZERO;
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Returns the type set by DiscountRate.__init__; on an object whose initializer never set type,
    * Python raises AttributeError here.
    */
   public PyObject getRateType$8(PyFrame frame, ThreadState state) {
      frame.setline(45);
      PyObject result = frame.getlocal(0).__getattr__("type");
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Class body for PercentDiscountRate: __init__ with value defaulting to None, getAbsoluteValue
    * and __repr__.
    */
   public PyObject PercentDiscountRate$9(PyFrame frame, ThreadState state) {
      frame.setlocal("__module__", frame.getname("__name__"));
      frame.setline(48);
      PyObject[] initDefaults = new PyObject[]{frame.getname("None")};
      PyFunction function = new PyFunction(frame.f_globals, initDefaults, percentDiscountRate_initCode);
      frame.setlocal("__init__", function);
      initDefaults = null;
      frame.setline(52);
      PyObject[] getAbsoluteValueDefaults = Py.EmptyObjects;
      function = new PyFunction(frame.f_globals, getAbsoluteValueDefaults, percentDiscountRate_getAbsoluteValueCode);
      frame.setlocal("getAbsoluteValue", function);
      getAbsoluteValueDefaults = null;
      frame.setline(54);
      PyObject[] reprDefaults = Py.EmptyObjects;
      function = new PyFunction(frame.f_globals, reprDefaults, percentDiscountRate_reprCode);
      frame.setlocal("__repr__", function);
      reprDefaults = null;
      return frame.getf_locals();
   }

   /**
    * The type is fixed to DiscountRateType.PERCENT whatever the caller passes; only value comes
    * from the arguments.
    */
   public PyObject __init__$10(PyFrame frame, ThreadState state) {
      frame.setline(49);
      // The base initializer is called through the class with self passed explicitly.
      frame.getglobal("DiscountRate").__getattr__("__init__").__call__(state, frame.getlocal(0), frame.getglobal("DiscountRateType").__getattr__("PERCENT"));
      frame.setline(50);
      PyObject value = frame.getlocal(1);
      frame.getlocal(0).__setattr__("value", value);
      value = null;
      frame.f_lasti = -1;
      return Py.None;
   }

   /**
    * Passes only the stored value to obj.getPercentOfInitialSum and returns its result.
    */
   public PyObject getAbsoluteValue$11(PyFrame frame, ThreadState state) {
      frame.setline(53);
      PyObject result = frame.getlocal(1).__getattr__("getPercentOfInitialSum").__call__(state, frame.getlocal(0).__getattr__("value"));
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Formats the value with a trailing %%, which yields a literal percent sign, so a value of 15
    * gives "15%".
    */
   public PyObject __repr__$12(PyFrame frame, ThreadState state) {
      frame.setline(55);
      PyObject result = PERCENT_FORMAT._mod(frame.getlocal(0).__getattr__("value"));
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Class body for SumDiscountRate, which defines __init__ and getAbsoluteValue but no __repr__
    * of its own.
    */
   public PyObject SumDiscountRate$13(PyFrame frame, ThreadState state) {
      frame.setlocal("__module__", frame.getname("__name__"));
      frame.setline(58);
      PyObject[] initDefaults = new PyObject[]{frame.getname("None")};
      PyFunction function = new PyFunction(frame.f_globals, initDefaults, sumDiscountRate_initCode);
      frame.setlocal("__init__", function);
      initDefaults = null;
      frame.setline(62);
      PyObject[] getAbsoluteValueDefaults = Py.EmptyObjects;
      function = new PyFunction(frame.f_globals, getAbsoluteValueDefaults, sumDiscountRate_getAbsoluteValueCode);
      frame.setlocal("getAbsoluteValue", function);
      getAbsoluteValueDefaults = null;
      return frame.getf_locals();
   }

   /**
    * Fixes the type to DiscountRateType.SUM and stores value.
    */
   public PyObject __init__$14(PyFrame frame, ThreadState state) {
      frame.setline(59);
      frame.getglobal("DiscountRate").__getattr__("__init__").__call__(state, frame.getlocal(0), frame.getglobal("DiscountRateType").__getattr__("SUM"));
      frame.setline(60);
      PyObject value = frame.getlocal(1);
      frame.getlocal(0).__setattr__("value", value);
      value = null;
      frame.f_lasti = -1;
      return Py.None;
   }

   /**
    * Asks obj.getAbsoluteDiscountSum for the amount that matches the stored value.
    */
   public PyObject getAbsoluteValue$15(PyFrame frame, ThreadState state) {
      frame.setline(63);
      PyObject result = frame.getlocal(1).__getattr__("getAbsoluteDiscountSum").__call__(state, frame.getlocal(0).__getattr__("value"));
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Class body for IndexDiscountRate, with __init__ and getAbsoluteValue.
    */
   public PyObject IndexDiscountRate$16(PyFrame frame, ThreadState state) {
      frame.setlocal("__module__", frame.getname("__name__"));
      frame.setline(66);
      PyObject[] initDefaults = new PyObject[]{frame.getname("None")};
      PyFunction function = new PyFunction(frame.f_globals, initDefaults, indexDiscountRate_initCode);
      frame.setlocal("__init__", function);
      initDefaults = null;
      frame.setline(70);
      PyObject[] getAbsoluteValueDefaults = Py.EmptyObjects;
      function = new PyFunction(frame.f_globals, getAbsoluteValueDefaults, indexDiscountRate_getAbsoluteValueCode);
      frame.setlocal("getAbsoluteValue", function);
      getAbsoluteValueDefaults = null;
      return frame.getf_locals();
   }

   /**
    * Fixes the type to DiscountRateType.INDEX and stores value.
    */
   public PyObject __init__$17(PyFrame frame, ThreadState state) {
      frame.setline(67);
      frame.getglobal("DiscountRate").__getattr__("__init__").__call__(state, frame.getlocal(0), frame.getglobal("DiscountRateType").__getattr__("INDEX"));
      frame.setline(68);
      PyObject value = frame.getlocal(1);
      frame.getlocal(0).__setattr__("value", value);
      value = null;
      frame.f_lasti = -1;
      return Py.None;
   }

   /**
    * Converts the value with Python int before handing it to obj.getIndexDiscountSum. Both "3" and
    * 3.9 become 3, while a value int cannot convert, such as the None default, raises from int.
    */
   public PyObject getAbsoluteValue$18(PyFrame frame, ThreadState state) {
      frame.setline(71);
      PyObject result = frame.getlocal(1).__getattr__("getIndexDiscountSum").__call__(state, frame.getglobal("int").__call__(state, frame.getlocal(0).__getattr__("value")));
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Class body for PriceDiscountRate, with __init__ and getAbsoluteValue.
    */
   public PyObject PriceDiscountRate$19(PyFrame frame, ThreadState state) {
      frame.setlocal("__module__", frame.getname("__name__"));
      frame.setline(74);
      PyObject[] initDefaults = new PyObject[]{frame.getname("None")};
      PyFunction function = new PyFunction(frame.f_globals, initDefaults, priceDiscountRate_initCode);
      frame.setlocal("__init__", function);
      initDefaults = null;
      frame.setline(78);
      PyObject[] getAbsoluteValueDefaults = Py.EmptyObjects;
      function = new PyFunction(frame.f_globals, getAbsoluteValueDefaults, priceDiscountRate_getAbsoluteValueCode);
      frame.setlocal("getAbsoluteValue", function);
      getAbsoluteValueDefaults = null;
      return frame.getf_locals();
   }

   /**
    * Fixes the type to DiscountRateType.PRICE and stores value.
    */
   public PyObject __init__$20(PyFrame frame, ThreadState state) {
      frame.setline(75);
      frame.getglobal("DiscountRate").__getattr__("__init__").__call__(state, frame.getlocal(0), frame.getglobal("DiscountRateType").__getattr__("PRICE"));
      frame.setline(76);
      PyObject value = frame.getlocal(1);
      frame.getlocal(0).__setattr__("value", value);
      value = null;
      frame.f_lasti = -1;
      return Py.None;
   }

   /**
    * Asks obj.getAbsoluteDiscountPrice for the amount that matches the stored value.
    */
   public PyObject getAbsoluteValue$21(PyFrame frame, ThreadState state) {
      frame.setline(79);
      PyObject result = frame.getlocal(1).__getattr__("getAbsoluteDiscountPrice").__call__(state, frame.getlocal(0).__getattr__("value"));
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Class body for CalculateDiscountRate. Its __init__ defaults are None for value and
    * DiscountRateType.PERCENT for type, and the PERCENT default is looked up once, when the class
    * body runs.
    */
   public PyObject CalculateDiscountRate$22(PyFrame frame, ThreadState state) {
      frame.setlocal("__module__", frame.getname("__name__"));
      frame.setline(82);
      PyObject[] initDefaults = new PyObject[]{frame.getname("None"), frame.getname("DiscountRateType").__getattr__("PERCENT")};
      PyFunction function = new PyFunction(frame.f_globals, initDefaults, calculateDiscountRate_initCode);
      frame.setlocal("__init__", function);
      initDefaults = null;
      frame.setline(86);
      PyObject[] getAbsoluteValueDefaults = Py.EmptyObjects;
      function = new PyFunction(frame.f_globals, getAbsoluteValueDefaults, calculateDiscountRate_getAbsoluteValueCode);
      frame.setlocal("getAbsoluteValue", function);
      getAbsoluteValueDefaults = null;
      return frame.getf_locals();
   }

   /**
    * Unlike the other subclasses, passes its own type argument to the base initializer, so the
    * type decides which concrete rate the evaluated value becomes.
    */
   public PyObject __init__$23(PyFrame frame, ThreadState state) {
      frame.setline(83);
      frame.getglobal("DiscountRate").__getattr__("__init__").__call__(state, frame.getlocal(0), frame.getlocal(2));
      frame.setline(84);
      PyObject value = frame.getlocal(1);
      frame.getlocal(0).__setattr__("value", value);
      value = null;
      frame.f_lasti = -1;
      return Py.None;
   }

   /**
    * Evaluates self.value with Python eval into the local val, builds the concrete rate for
    * self.type through createDiscountRate, and returns its getAbsoluteValue(obj, check). For
    * example, value "10*2" with type PERCENT gives val 20 and then the result of
    * obj.getPercentOfInitialSum(20). The type must be one of the four members mapped in
    * createDiscountRate, because the fallback there returns None and the attribute lookup on None
    * raises.
    */
   public PyObject getAbsoluteValue$24(PyFrame frame, ThreadState state) {
      try {
         frame.setline(88);
         frame.getglobal("log").__getattr__("info").__call__(state, EVAL_LOG_FORMAT._mod(frame.getlocal(0).__getattr__("value")));
         frame.setline(89);
         PyObject evaluated = frame.getglobal("eval").__call__(state, frame.getlocal(0).__getattr__("value"));
         frame.setlocal(3, evaluated);
         evaluated = null;
      } catch (Throwable error) {
         // Only Python exceptions matching Exception are handled; anything else is re-raised
         // unchanged. A handled error is logged twice, once as a formatted message and once
         // through log.exception, and val becomes 0, so a bad expression yields the concrete rate
         // built from 0.
         PyException exception = Py.setException(error, frame);
         if (exception.match(frame.getglobal("Exception"))) {
            frame.setlocal(4, exception.value);
            frame.setline(91);
            frame.getglobal("log").__getattr__("error").__call__(state, EVAL_ERROR_FORMAT._mod(frame.getlocal(4)));
            frame.setline(92);
            frame.getglobal("log").__getattr__("exception").__call__(state, frame.getlocal(4));
            frame.setline(93);
            PyObject fallback = ZERO;
            frame.setlocal(3, fallback);
            fallback = null;
         } else {
            throw exception;
         }
      }

      // The computed value and the type are both logged before delegating, on the normal path and
      // after a handled error alike.
      frame.setline(94);
      frame.getglobal("log").__getattr__("info").__call__(state, CALCULATED_VALUE_FORMAT._mod(frame.getlocal(3)));
      frame.setline(95);
      frame.getglobal("log").__getattr__("info").__call__(state, TYPE_FORMAT._mod(frame.getlocal(0).__getattr__("type")));
      frame.setline(96);
      // createDiscountRate is read from the globals at call time, and obj and check are passed
      // through in the same order.
      PyObject result = frame.getglobal("createDiscountRate").__call__(state, frame.getlocal(0).__getattr__("type"), frame.getlocal(3)).__getattr__("getAbsoluteValue").__call__(state, frame.getlocal(1), frame.getlocal(2));
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Class body for KitDiscountRateItem, a pair of kit item and discount rate; kitItem and
    * discountRate are also set to None as class attributes, so both names read as None on the
    * class itself.
    */
   public PyObject KitDiscountRateItem$25(PyFrame frame, ThreadState state) {
      frame.setlocal("__module__", frame.getname("__name__"));
      frame.setline(99);
      PyObject value = frame.getname("None");
      frame.setlocal("kitItem", value);
      value = null;
      frame.setline(100);
      value = frame.getname("None");
      frame.setlocal("discountRate", value);
      value = null;
      frame.setline(102);
      PyObject[] initDefaults = new PyObject[]{frame.getname("None"), frame.getname("None")};
      PyFunction function = new PyFunction(frame.f_globals, initDefaults, kitDiscountRateItem_initCode);
      frame.setlocal("__init__", function);
      initDefaults = null;
      frame.setline(106);
      PyObject[] convertDefaults = Py.EmptyObjects;
      function = new PyFunction(frame.f_globals, convertDefaults, kitDiscountRateItem_convertCode);
      frame.setlocal("convert", function);
      convertDefaults = null;
      frame.setline(109);
      PyObject[] reprDefaults = Py.EmptyObjects;
      function = new PyFunction(frame.f_globals, reprDefaults, kitDiscountRateItem_reprCode);
      frame.setlocal("__repr__", function);
      reprDefaults = null;
      return frame.getf_locals();
   }

   /**
    * Stores both arguments as instance attributes, shadowing the class-level None values; both
    * arguments default to None.
    */
   public PyObject __init__$26(PyFrame frame, ThreadState state) {
      frame.setline(103);
      PyObject value = frame.getlocal(1);
      frame.getlocal(0).__setattr__("kitItem", value);
      value = null;
      frame.setline(104);
      value = frame.getlocal(2);
      frame.getlocal(0).__setattr__("discountRate", value);
      value = null;
      frame.f_lasti = -1;
      return Py.None;
   }

   /**
    * Returns self unchanged; unlike DiscountRate.convert, it sets no mode.
    */
   public PyObject convert$27(PyFrame frame, ThreadState state) {
      frame.setline(107);
      PyObject result = frame.getlocal(0);
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Fills both %s slots from a tuple. With kitItem A and a PercentDiscountRate of 15, the result
    * is "KitDiscountRateItem(kitItem=A,discountRate=15%)".
    */
   public PyObject __repr__$28(PyFrame frame, ThreadState state) {
      frame.setline(110);
      PyObject result = KIT_ITEM_REPR_FORMAT._mod(new PyTuple(new PyObject[]{frame.getlocal(0).__getattr__("kitItem"), frame.getlocal(0).__getattr__("discountRate")}));
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Class body for KitDiscountRate: a class-level items list, an __init__ whose items default is
    * one list created when this body runs, plus __repr__, addItem, the generator __iter__,
    * discountRateForItem and getAbsoluteValues.
    */
   public PyObject KitDiscountRate$29(PyFrame frame, ThreadState state) {
      frame.setlocal("__module__", frame.getname("__name__"));
      frame.setline(113);
      // This class-level list is hidden on each instance, because __init__ always assigns its own
      // items attribute.
      PyObject items = new PyList(Py.EmptyObjects);
      frame.setlocal("items", items);
      items = null;
      frame.setline(115);
      PyObject[] initDefaults = new PyObject[]{new PyList(Py.EmptyObjects)};
      PyFunction function = new PyFunction(frame.f_globals, initDefaults, kitDiscountRate_initCode);
      frame.setlocal("__init__", function);
      initDefaults = null;
      frame.setline(121);
      PyObject[] reprDefaults = Py.EmptyObjects;
      function = new PyFunction(frame.f_globals, reprDefaults, kitDiscountRate_reprCode);
      frame.setlocal("__repr__", function);
      reprDefaults = null;
      frame.setline(124);
      PyObject[] addItemDefaults = Py.EmptyObjects;
      function = new PyFunction(frame.f_globals, addItemDefaults, kitDiscountRate_addItemCode);
      frame.setlocal("addItem", function);
      addItemDefaults = null;
      frame.setline(127);
      PyObject[] iterDefaults = Py.EmptyObjects;
      function = new PyFunction(frame.f_globals, iterDefaults, kitDiscountRate_iterCode);
      frame.setlocal("__iter__", function);
      iterDefaults = null;
      frame.setline(131);
      PyObject[] discountRateForItemDefaults = Py.EmptyObjects;
      function = new PyFunction(frame.f_globals, discountRateForItemDefaults, kitDiscountRate_discountRateForItemCode);
      frame.setlocal("discountRateForItem", function);
      discountRateForItemDefaults = null;
      frame.setline(137);
      PyObject[] getAbsoluteValuesDefaults = Py.EmptyObjects;
      function = new PyFunction(frame.f_globals, getAbsoluteValuesDefaults, kitDiscountRate_getAbsoluteValuesCode);
      frame.setlocal("getAbsoluteValues", function);
      getAbsoluteValuesDefaults = null;
      return frame.getf_locals();
   }

   /**
    * Keeps the passed items list only when it is truthy, so None, the shared default and any empty
    * list all lead to a fresh list per instance. A non-empty list is stored by reference, so later
    * addItem calls append to the caller's list. DiscountRate.__init__ is not called, so no type
    * attribute is assigned here.
    */
   public PyObject __init__$30(PyFrame frame, ThreadState state) {
      frame.setline(116);
      if (frame.getlocal(1).__nonzero__()) {
         frame.setline(117);
         PyObject items = frame.getlocal(1);
         frame.getlocal(0).__setattr__("items", items);
         items = null;
      } else {
         frame.setline(119);
         PyObject emptyItems = new PyList(Py.EmptyObjects);
         frame.getlocal(0).__setattr__("items", emptyItems);
         emptyItems = null;
      }

      frame.f_lasti = -1;
      return Py.None;
   }

   /**
    * Formats the items list with %s, which shows each KitDiscountRateItem through its __repr__.
    */
   public PyObject __repr__$31(PyFrame frame, ThreadState state) {
      frame.setline(122);
      PyObject result = KIT_REPR_FORMAT._mod(frame.getlocal(0).__getattr__("items"));
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Wraps the pair in a new KitDiscountRateItem and appends it. A repeated kitItem is kept as
    * another entry, and discountRateForItem returns the first one added.
    */
   public PyObject addItem$32(PyFrame frame, ThreadState state) {
      frame.setline(125);
      frame.getlocal(0).__getattr__("items").__getattr__("append").__call__(state, frame.getglobal("KitDiscountRateItem").__call__(state, frame.getlocal(1), frame.getlocal(2)));
      frame.f_lasti = -1;
      return Py.None;
   }

   /**
    * Generator over self.items that yields each KitDiscountRateItem in list order. The first call
    * creates the list iterator. Each yield stores that iterator in f_savedlocals and sets f_lasti
    * to 1 so the next call resumes from it. Once the iterator is exhausted, the frame is marked
    * finished and None is returned, which ends the iteration.
    */
   public PyObject __iter__$33(PyFrame frame, ThreadState state) {
      PyObject iterator;
      if (frame.f_lasti == 1) {
         // resumed after a yield: restore the iterator and raise anything thrown into the generator
         iterator = (PyObject)frame.f_savedlocals[3];
         Object generatorInput = frame.getGeneratorInput();
         if (generatorInput instanceof PyException) {
            throw (PyException)generatorInput;
         }
      } else {
         frame.setline(128);
         iterator = frame.getlocal(0).__getattr__("items").__iter__();
      }

      frame.setline(128);
      // __iternext__ returns Java null, not Python None, once the items are used up.
      PyObject item = iterator.__iternext__();
      if (item == null) {
         frame.f_lasti = -1;
         return Py.None;
      }

      frame.setlocal(1, item);
      frame.setline(129);
      frame.setline(129);
      PyObject yielded = frame.getlocal(1);
      frame.f_lasti = 1;
      // The iterator goes in slot 3, the slot the resume branch reads back; the current item is
      // kept beside it.
      Object[] savedLocals = new Object[]{null, null, null, iterator, item};
      frame.f_savedlocals = savedLocals;
      return yielded;
   }

   /**
    * Walks self through the __iter__ generator and returns the discountRate of the first item
    * whose kitItem equals the argument. It returns None when nothing matches, including on an
    * empty kit. For items (A, r1), (B, r2), (A, r3), looking up A gives r1.
    */
   public PyObject discountRateForItem$34(PyFrame frame, ThreadState state) {
      frame.setline(132);
      PyObject iterator = frame.getlocal(0).__iter__();

      PyObject item;
      PyObject matches;
      do {
         frame.setline(132);
         item = iterator.__iternext__();
         if (item == null) {
            frame.setline(135);
            PyObject none = frame.getglobal("None");
            frame.f_lasti = -1;
            return none;
         }

         frame.setlocal(2, item);
         frame.setline(133);
         // Comparison goes through Python ==, so a kit item type with its own __eq__ matches by
         // value rather than by identity.
         matches = frame.getlocal(2).__getattr__("kitItem")._eq(frame.getlocal(1));
      } while(!matches.__nonzero__());

      frame.setline(134);
      PyObject result = frame.getlocal(2).__getattr__("discountRate");
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Returns a new empty list on every call, whatever the argument.
    */
   public PyObject getAbsoluteValues$35(PyFrame frame, ThreadState state) {
      frame.setline(139);
      PyObject result = new PyList(Py.EmptyObjects);
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Assigns every static constant and code object and binds module to this instance. The first
    * number given to each Py.newCode is the argument count, varNames lists the arguments first and
    * then any further locals, and the index argument matches the case in call_function that runs
    * the body.
    */
   public discountrate$py(String filename) {
      module = this;
      TYPE_FORMAT = PyString.fromInterned("type is: %s");
      KIT_ITEM_REPR_FORMAT = PyString.fromInterned("KitDiscountRateItem(kitItem=%s,discountRate=%s)");
      EVAL_LOG_FORMAT = PyString.fromInterned("calculating rate using expression: %s");
      MODE_ATTR = PyString.fromInterned("mode");
      MODULE_DOC = PyString.fromInterned("\nCreated on 18.06.2010\n\n@author: dev\n");
      EVAL_ERROR_FORMAT = PyString.fromInterned("error in eval call: %s");
      CHECK_DOC = PyString.fromInterned("\n        check - current CheckWrapper\n        # TODO: what's kind of obj? Different  for different DiscountRate?\n        obj - ????\n        ");
      KIT_REPR_FORMAT = PyString.fromInterned("KitDiscountRate(items=%s)");
      PERCENT_FORMAT = PyString.fromInterned("%s%%");
      CALCULATED_VALUE_FORMAT = PyString.fromInterned("calculated value is: %s");
      SOURCE_PATH = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/discountrate.py");
      ZERO = Py.newInteger(0);
      LOGGER_NAME = PyString.fromInterned("DiscountRate");
      String[] varNames = new String[0];
      // The module code takes no arguments and runs f$0.
      moduleCode = Py.newCode(0, varNames, filename, "<module>", 0, false, false, module, 0, (String[])null, (String[])null, 0, 4096);
      varNames = new String[0];
      discountRateTypeCode = Py.newCode(0, varNames, filename, "DiscountRateType", 13, false, false, module, 1, (String[])null, (String[])null, 0, 4096);
      varNames = new String[]{"type", "value"};
      createDiscountRateCode = Py.newCode(2, varNames, filename, "createDiscountRate", 21, false, false, module, 2, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"x"};
      lambdaCode = Py.newCode(1, varNames, filename, "<lambda>", 25, false, false, module, 3, (String[])null, (String[])null, 0, 4097);
      varNames = new String[0];
      discountRateCode = Py.newCode(0, varNames, filename, "DiscountRate", 27, false, false, module, 4, (String[])null, (String[])null, 0, 4096);
      varNames = new String[]{"self", "type"};
      discountRate_initCode = Py.newCode(2, varNames, filename, "__init__", 28, false, false, module, 5, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self"};
      discountRate_convertCode = Py.newCode(1, varNames, filename, "convert", 31, false, false, module, 6, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self", "obj", "check"};
      discountRate_getAbsoluteValueCode = Py.newCode(3, varNames, filename, "getAbsoluteValue", 36, false, false, module, 7, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self"};
      discountRate_getRateTypeCode = Py.newCode(1, varNames, filename, "getRateType", 44, false, false, module, 8, (String[])null, (String[])null, 0, 4097);
      varNames = new String[0];
      percentDiscountRateCode = Py.newCode(0, varNames, filename, "PercentDiscountRate", 47, false, false, module, 9, (String[])null, (String[])null, 0, 4096);
      varNames = new String[]{"self", "value"};
      percentDiscountRate_initCode = Py.newCode(2, varNames, filename, "__init__", 48, false, false, module, 10, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self", "obj", "check"};
      percentDiscountRate_getAbsoluteValueCode = Py.newCode(3, varNames, filename, "getAbsoluteValue", 52, false, false, module, 11, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self"};
      percentDiscountRate_reprCode = Py.newCode(1, varNames, filename, "__repr__", 54, false, false, module, 12, (String[])null, (String[])null, 0, 4097);
      varNames = new String[0];
      sumDiscountRateCode = Py.newCode(0, varNames, filename, "SumDiscountRate", 57, false, false, module, 13, (String[])null, (String[])null, 0, 4096);
      varNames = new String[]{"self", "value"};
      sumDiscountRate_initCode = Py.newCode(2, varNames, filename, "__init__", 58, false, false, module, 14, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self", "obj", "check"};
      sumDiscountRate_getAbsoluteValueCode = Py.newCode(3, varNames, filename, "getAbsoluteValue", 62, false, false, module, 15, (String[])null, (String[])null, 0, 4097);
      varNames = new String[0];
      indexDiscountRateCode = Py.newCode(0, varNames, filename, "IndexDiscountRate", 65, false, false, module, 16, (String[])null, (String[])null, 0, 4096);
      varNames = new String[]{"self", "value"};
      indexDiscountRate_initCode = Py.newCode(2, varNames, filename, "__init__", 66, false, false, module, 17, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self", "obj", "check"};
      indexDiscountRate_getAbsoluteValueCode = Py.newCode(3, varNames, filename, "getAbsoluteValue", 70, false, false, module, 18, (String[])null, (String[])null, 0, 4097);
      varNames = new String[0];
      priceDiscountRateCode = Py.newCode(0, varNames, filename, "PriceDiscountRate", 73, false, false, module, 19, (String[])null, (String[])null, 0, 4096);
      varNames = new String[]{"self", "value"};
      priceDiscountRate_initCode = Py.newCode(2, varNames, filename, "__init__", 74, false, false, module, 20, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self", "obj", "check"};
      priceDiscountRate_getAbsoluteValueCode = Py.newCode(3, varNames, filename, "getAbsoluteValue", 78, false, false, module, 21, (String[])null, (String[])null, 0, 4097);
      varNames = new String[0];
      calculateDiscountRateCode = Py.newCode(0, varNames, filename, "CalculateDiscountRate", 81, false, false, module, 22, (String[])null, (String[])null, 0, 4096);
      varNames = new String[]{"self", "value", "type"};
      calculateDiscountRate_initCode = Py.newCode(3, varNames, filename, "__init__", 82, false, false, module, 23, (String[])null, (String[])null, 0, 4097);
      // Slots 3 and 4 hold the locals val and e, which come after the three arguments and are used
      // by the eval fallback.
      varNames = new String[]{"self", "obj", "check", "val", "e"};
      calculateDiscountRate_getAbsoluteValueCode = Py.newCode(3, varNames, filename, "getAbsoluteValue", 86, false, false, module, 24, (String[])null, (String[])null, 0, 4097);
      varNames = new String[0];
      kitDiscountRateItemCode = Py.newCode(0, varNames, filename, "KitDiscountRateItem", 98, false, false, module, 25, (String[])null, (String[])null, 0, 4096);
      varNames = new String[]{"self", "kitItem", "discountRate"};
      kitDiscountRateItem_initCode = Py.newCode(3, varNames, filename, "__init__", 102, false, false, module, 26, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self"};
      kitDiscountRateItem_convertCode = Py.newCode(1, varNames, filename, "convert", 106, false, false, module, 27, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self"};
      kitDiscountRateItem_reprCode = Py.newCode(1, varNames, filename, "__repr__", 109, false, false, module, 28, (String[])null, (String[])null, 0, 4097);
      varNames = new String[0];
      kitDiscountRateCode = Py.newCode(0, varNames, filename, "KitDiscountRate", 112, false, false, module, 29, (String[])null, (String[])null, 0, 4096);
      varNames = new String[]{"self", "items"};
      kitDiscountRate_initCode = Py.newCode(2, varNames, filename, "__init__", 115, false, false, module, 30, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self"};
      kitDiscountRate_reprCode = Py.newCode(1, varNames, filename, "__repr__", 121, false, false, module, 31, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self", "kitItem", "discountRate"};
      kitDiscountRate_addItemCode = Py.newCode(3, varNames, filename, "addItem", 124, false, false, module, 32, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self", "item"};
      kitDiscountRate_iterCode = Py.newCode(1, varNames, filename, "__iter__", 127, false, false, module, 33, (String[])null, (String[])null, 0, 4129);
      varNames = new String[]{"self", "kitItem", "item"};
      kitDiscountRate_discountRateForItemCode = Py.newCode(2, varNames, filename, "discountRateForItem", 131, false, false, module, 34, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"self", "kitEntryItem"};
      kitDiscountRate_getAbsoluteValuesCode = Py.newCode(2, varNames, filename, "getAbsoluteValues", 137, false, false, module, 35, (String[])null, (String[])null, 0, 4097);
   }

   /**
    * Returns the module-level code whose body is f$0.
    */
   public PyCode getMain() {
      return moduleCode;
   }

   /**
    * Runs the module as a script: builds an instance with a fixed filename and executes its main
    * code with the given arguments.
    */
   public static void main(String[] args) throws Exception {
      Py.runMain(CodeLoader.createSimpleBootstrap(new discountrate$py("sybenix/discountrate$py").getMain()), args);
   }

   /**
    * Supplies a bootstrap that creates this class reflectively through its String constructor.
    */
   public static CodeBootstrap getCodeBootstrap() {
      return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(discountrate$py.class);
   }

   /**
    * Maps a code object's index to the method that holds its body; an index outside 0 to 35
    * returns Java null.
    */
   public PyObject call_function(int index, PyFrame frame, ThreadState state) {
      switch (index) {
         case 0:
            return this.f$0(frame, state);
         case 1:
            return this.DiscountRateType$1(frame, state);
         case 2:
            return this.createDiscountRate$2(frame, state);
         case 3:
            return this.f$3(frame, state);
         case 4:
            return this.DiscountRate$4(frame, state);
         case 5:
            return this.__init__$5(frame, state);
         case 6:
            return this.convert$6(frame, state);
         case 7:
            return this.getAbsoluteValue$7(frame, state);
         case 8:
            return this.getRateType$8(frame, state);
         case 9:
            return this.PercentDiscountRate$9(frame, state);
         case 10:
            return this.__init__$10(frame, state);
         case 11:
            return this.getAbsoluteValue$11(frame, state);
         case 12:
            return this.__repr__$12(frame, state);
         case 13:
            return this.SumDiscountRate$13(frame, state);
         case 14:
            return this.__init__$14(frame, state);
         case 15:
            return this.getAbsoluteValue$15(frame, state);
         case 16:
            return this.IndexDiscountRate$16(frame, state);
         case 17:
            return this.__init__$17(frame, state);
         case 18:
            return this.getAbsoluteValue$18(frame, state);
         case 19:
            return this.PriceDiscountRate$19(frame, state);
         case 20:
            return this.__init__$20(frame, state);
         case 21:
            return this.getAbsoluteValue$21(frame, state);
         case 22:
            return this.CalculateDiscountRate$22(frame, state);
         case 23:
            return this.__init__$23(frame, state);
         case 24:
            return this.getAbsoluteValue$24(frame, state);
         case 25:
            return this.KitDiscountRateItem$25(frame, state);
         case 26:
            return this.__init__$26(frame, state);
         case 27:
            return this.convert$27(frame, state);
         case 28:
            return this.__repr__$28(frame, state);
         case 29:
            return this.KitDiscountRate$29(frame, state);
         case 30:
            return this.__init__$30(frame, state);
         case 31:
            return this.__repr__$31(frame, state);
         case 32:
            return this.addItem$32(frame, state);
         case 33:
            return this.__iter__$33(frame, state);
         case 34:
            return this.discountRateForItem$34(frame, state);
         case 35:
            return this.getAbsoluteValues$35(frame, state);
         default:
            return null;
      }
   }
}

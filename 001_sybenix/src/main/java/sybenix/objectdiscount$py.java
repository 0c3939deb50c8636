/*
 * Defines, for the Jython runtime, a Python module of discount domain objects: a common base
 * class, small wrappers around a payment code or a data dictionary, a kit made of kit items, and
 * Amount, a float subclass that turns a discount rate into a discount of a sum. Running the module
 * code (f$0) imports logging, creates a logger and builds each class from a body method whose
 * returned locals become the class dictionary. Every Python function is a PyCode made in the
 * constructor, and the function id it carries selects the Java method in call_function.
 * PositionObject reads its sums from its data dictionary or from a modifier object and hands them
 * to Amount, whose arithmetic does the discount maths. All state is static and filled by the
 * constructor, so an instance must exist before getMain or any code object is used.
 */
package sybenix;

import java.util.Arrays;

import org.python.compiler.APIVersion;
import org.python.compiler.MTime;
import org.python.core.CodeBootstrap;
import org.python.core.CodeLoader;
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyException;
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
 * Holds a Python module as Java: the module body, each class body and each method are instance
 * methods taking a PyFrame, and the runtime reaches them through call_function with the id each
 * PyCode was made with.
 */
@APIVersion(32)
@MTime(1749642840000L)
public class objectdiscount$py extends PyFunctionTable implements PyRunnable {

    /**
     * The one instance set by the constructor; every PyCode gets it as its function table, so any
     * call to a module function comes back to this object's call_function.
     */
    static objectdiscount$py self;
    /**
     * Key looked up in a PositionObject's data for its repr; KEY_BCODE is the second such key, and
     * a missing key shows as None.
     */
    static PyString KEY_CODE;
    static PyString DATA_DOC;
    static PyString SIMPLE_OBJECT_DOC;
    static PyString LEGACY_OBJECT_DOC;
    static PyString CHECK_INIT_DOC;
    static PyString POSITION_REPR_FORMAT;
    static PyString CHECK_OBJECT_DOC;
    static PyString KIT_ITEM_NOTES;
    static PyString KIT_DOC;
    static PyString KIT_ITEM_REPR_FORMAT;
    static PyString PAY_REPR_FORMAT;
    static PyString KEY_BCODE;
    static PyString KIT_ITEM_DOC;
    static PyString LEGACY_REPR;
    static PyString MODULE_DOC;
    static PyString POSITION_OBJECT_DOC;
    static PyString PAY_INIT_DOC;
    static PyString DISCOUNT_OBJECT_DOC;
    static PyString LOGGER_NAME;
    static PyString POSITION_INIT_DOC;
    static PyString KIT_REPR_FORMAT;
    static PyString SOURCE_FILE;
    static PyString SIMPLE_REPR;
    static PyString CHECK_REPR;
    static PyString PAY_OBJECT_DOC;
    /**
     * Default quantity given to KitItem.__init__, an int, while DEFAULT_QUANTITY, a float, is the
     * class-level quantity; an instance always ends with the value passed to __init__, so the
     * float shows only when the attribute is read on the class.
     */
    static PyInteger DEFAULT_QUANTITY_INT;
    static PyFloat DEFAULT_QUANTITY;
    static PyString AMOUNT_DOC;
    /**
     * Keys read by PositionObject.amount: sumb feeds the percent discount, sumn the fixed, index
     * and price discounts, and bquant scales a unit price to the position's quantity.
     */
    static PyString KEY_SUMB;
    static PyString KEY_SUMN;
    static PyString KEY_BQUANT;
    /**
     * HUNDRED turns a percent into a share, ZERO_AMOUNT floors the price discount and ROUND_DIGITS
     * rounds the index discount to two decimals.
     */
    static PyFloat HUNDRED;
    static PyFloat ZERO_AMOUNT;
    static PyInteger ROUND_DIGITS;
    /**
     * Code objects, one per Python function or class body, all built in the constructor; their
     * function id, not their field name, picks the Java method run by call_function.
     */
    static PyCode moduleCode;
    static PyCode discountObjectBodyCode;
    static PyCode payObjectBodyCode;
    static PyCode payObjectInitCode;
    static PyCode payObjectConvertCode;
    static PyCode payObjectReprCode;
    static PyCode checkObjectBodyCode;
    static PyCode checkObjectInitCode;
    static PyCode checkObjectConvertCode;
    static PyCode checkObjectReprCode;
    static PyCode legacyObjectBodyCode;
    static PyCode legacyObjectInitCode;
    static PyCode legacyObjectConvertCode;
    static PyCode legacyObjectReprCode;
    static PyCode simpleObjectBodyCode;
    static PyCode simpleObjectInitCode;
    static PyCode simpleObjectConvertCode;
    static PyCode simpleObjectReprCode;
    static PyCode positionObjectBodyCode;
    static PyCode positionObjectInitCode;
    static PyCode positionObjectConvertCode;
    static PyCode positionObjectReprCode;
    static PyCode kitItemBodyCode;
    static PyCode kitItemInitCode;
    static PyCode kitItemConvertCode;
    static PyCode kitItemReprCode;
    static PyCode kitBodyCode;
    static PyCode kitInitCode;
    static PyCode kitConvertCode;
    static PyCode kitIterCode;
    static PyCode kitReprCode;
    static PyCode amountBodyCode;
    static PyCode amountPercentCode;
    static PyCode amountSumCode;
    static PyCode amountIndexCode;
    static PyCode amountPriceCode;
    static PyCode amountMulCode;
    static PyCode amountDivCode;
    static PyCode positionObjectAmountCode;
    static PyCode positionObjectPercentCode;
    static PyCode positionObjectSumCode;
    static PyCode positionObjectIndexCode;
    static PyCode positionObjectPriceCode;

    /**
     * Runs the module body: sets the docstring, imports logging, creates the logger, then builds
     * the classes in order. A class is found by name in the frame when a later class lists it as a
     * base, so DiscountObject must be made before its subclasses; moving a class above its base
     * raises NameError when the module loads.
     */
    public PyObject f$0(PyFrame frame, ThreadState state) {
        frame.setglobal("__doc__", MODULE_DOC);
        frame.setline(6);
        frame.setline(10);
        frame.setlocal("logging", imp.importOne("logging", frame, -1));
        frame.setline(12);
        // log is a module-level logger obtained through logging.getLogger with LOGGER_NAME.
        frame.setlocal("log", frame.getname("logging").__getattr__("getLogger").__call__(state, LOGGER_NAME));
        frame.setline(14);
        // DiscountObject derives from object, which makes it and every subclass a new-style class.
        PyObject[] discountObjectBases = new PyObject[]{frame.getname("object")};
        frame.setlocal("DiscountObject", Py.makeClass("DiscountObject", discountObjectBases, discountObjectBodyCode));
        // Clears the bases array once makeClass has used it, dropping its references; the same is
        // done after each class below.
        Arrays.fill(discountObjectBases, null);
        frame.setline(21);
        PyObject[] payObjectBases = new PyObject[]{frame.getname("DiscountObject")};
        frame.setlocal("PayObject", Py.makeClass("PayObject", payObjectBases, payObjectBodyCode));
        Arrays.fill(payObjectBases, null);
        frame.setline(38);
        PyObject[] checkObjectBases = new PyObject[]{frame.getname("DiscountObject")};
        frame.setlocal("CheckObject", Py.makeClass("CheckObject", checkObjectBases, checkObjectBodyCode));
        Arrays.fill(checkObjectBases, null);
        frame.setline(56);
        PyObject[] legacyObjectBases = new PyObject[]{frame.getname("DiscountObject")};
        frame.setlocal("LegacyObject", Py.makeClass("LegacyObject", legacyObjectBases, legacyObjectBodyCode));
        Arrays.fill(legacyObjectBases, null);
        frame.setline(74);
        PyObject[] simpleObjectBases = new PyObject[]{frame.getname("DiscountObject")};
        frame.setlocal("SimpleObject", Py.makeClass("SimpleObject", simpleObjectBases, simpleObjectBodyCode));
        Arrays.fill(simpleObjectBases, null);
        frame.setline(93);
        PyObject[] positionObjectBases = new PyObject[]{frame.getname("DiscountObject")};
        frame.setlocal("PositionObject", Py.makeClass("PositionObject", positionObjectBases, positionObjectBodyCode));
        Arrays.fill(positionObjectBases, null);
        frame.setline(118);
        // KitItem derives from object, not DiscountObject, so an isinstance test against
        // DiscountObject is false for kit items but true for a Kit.
        PyObject[] kitItemBases = new PyObject[]{frame.getname("object")};
        frame.setlocal("KitItem", Py.makeClass("KitItem", kitItemBases, kitItemBodyCode));
        Arrays.fill(kitItemBases, null);
        frame.setline(160);
        PyObject[] kitBases = new PyObject[]{frame.getname("DiscountObject")};
        frame.setlocal("Kit", Py.makeClass("Kit", kitBases, kitBodyCode));
        Arrays.fill(kitBases, null);
        frame.setline(186);
        // Amount subclasses the built-in float, so its instances compare, add and format as plain
        // numbers while carrying the discount methods.
        PyObject[] amountBases = new PyObject[]{frame.getname("float")};
        frame.setlocal("Amount", Py.makeClass("Amount", amountBases, amountBodyCode));
        Arrays.fill(amountBases, null);
        // An f_lasti of -1 marks the frame as finished; every method below sets it before
        // returning.
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Class bodies run like functions: they set __module__ and __doc__ as locals and return the
     * locals mapping, which Py.makeClass turns into the class dictionary. DiscountObject defines
     * nothing else and serves only as the common base.
     */
    public PyObject DiscountObject$1(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", DISCOUNT_OBJECT_DOC);
        frame.setline(18);
        frame.setline(19);
        return frame.getf_locals();
    }

    /**
     * Defines PayObject's methods as PyFunctions with no defaults, so __init__ requires the code
     * argument.
     */
    public PyObject PayObject$2(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", PAY_OBJECT_DOC);
        frame.setline(25);
        frame.setline(26);
        // Each PyFunction is bound to the module globals, so names such as Amount, min or float in
        // a method body resolve in the module when the method runs, not in the class body.
        frame.setlocal("__init__", new PyFunction(frame.f_globals, Py.EmptyObjects, payObjectInitCode, PAY_INIT_DOC));
        frame.setline(32);
        frame.setlocal("convert", new PyFunction(frame.f_globals, Py.EmptyObjects, payObjectConvertCode, (PyObject) null));
        frame.setline(35);
        frame.setlocal("__repr__", new PyFunction(frame.f_globals, Py.EmptyObjects, payObjectReprCode, (PyObject) null));
        return frame.getf_locals();
    }

    /**
     * Stores its one argument as self.code with no check; local 0 is self and local 1 the first
     * argument, as in every method here.
     */
    public PyObject __init__$3(PyFrame frame, ThreadState state) {
        frame.setline(29);
        frame.setline(30);
        PyObject code = frame.getlocal(1);
        frame.getlocal(0).__setattr__("code", code);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * convert on each class returns the object itself unchanged.
     */
    public PyObject convert$4(PyFrame frame, ThreadState state) {
        frame.setline(33);
        PyObject result = frame.getlocal(0);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Formats self.code into PAY_REPR_FORMAT with %s, so a code of 'USD' gives <PayObject('USD')>.
     */
    public PyObject __repr__$5(PyFrame frame, ThreadState state) {
        frame.setline(36);
        PyObject result = PAY_REPR_FORMAT._mod(frame.getlocal(0).__getattr__("code"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Same shape as PayObject, but __init__ takes a data dictionary and the repr is a fixed
     * string.
     */
    public PyObject CheckObject$6(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", CHECK_OBJECT_DOC);
        frame.setline(42);
        frame.setline(43);
        frame.setlocal("__init__", new PyFunction(frame.f_globals, Py.EmptyObjects, checkObjectInitCode, CHECK_INIT_DOC));
        frame.setline(50);
        frame.setlocal("convert", new PyFunction(frame.f_globals, Py.EmptyObjects, checkObjectConvertCode, (PyObject) null));
        frame.setline(53);
        frame.setlocal("__repr__", new PyFunction(frame.f_globals, Py.EmptyObjects, checkObjectReprCode, (PyObject) null));
        return frame.getf_locals();
    }

    /**
     * Stores the check dictionary as self.data by reference, so later changes by the caller show
     * through the object.
     */
    public PyObject __init__$7(PyFrame frame, ThreadState state) {
        frame.setline(47);
        frame.setline(48);
        PyObject data = frame.getlocal(1);
        frame.getlocal(0).__setattr__("data", data);
        frame.f_lasti = -1;
        return Py.None;
    }

    public PyObject convert$8(PyFrame frame, ThreadState state) {
        frame.setline(51);
        PyObject result = frame.getlocal(0);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Returns the constant CHECK_REPR; the repr shows none of the data.
     */
    public PyObject __repr__$9(PyFrame frame, ThreadState state) {
        frame.setline(54);
        PyObject result = CHECK_REPR;
        frame.f_lasti = -1;
        return result;
    }

    /**
     * LegacyObject and SimpleObject share the DATA_DOC docstring for __init__ and differ only in
     * their class docstring and fixed repr.
     */
    public PyObject LegacyObject$10(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", LEGACY_OBJECT_DOC);
        frame.setline(60);
        frame.setline(61);
        frame.setlocal("__init__", new PyFunction(frame.f_globals, Py.EmptyObjects, legacyObjectInitCode, DATA_DOC));
        frame.setline(68);
        frame.setlocal("convert", new PyFunction(frame.f_globals, Py.EmptyObjects, legacyObjectConvertCode, (PyObject) null));
        frame.setline(71);
        frame.setlocal("__repr__", new PyFunction(frame.f_globals, Py.EmptyObjects, legacyObjectReprCode, (PyObject) null));
        return frame.getf_locals();
    }

    /**
     * Keeps the passed dictionary as self.data, as given.
     */
    public PyObject __init__$11(PyFrame frame, ThreadState state) {
        frame.setline(65);
        frame.setline(66);
        PyObject data = frame.getlocal(1);
        frame.getlocal(0).__setattr__("data", data);
        frame.f_lasti = -1;
        return Py.None;
    }

    public PyObject convert$12(PyFrame frame, ThreadState state) {
        frame.setline(69);
        PyObject result = frame.getlocal(0);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Fixed text LEGACY_REPR, whatever the data holds.
     */
    public PyObject __repr__$13(PyFrame frame, ThreadState state) {
        frame.setline(72);
        PyObject result = LEGACY_REPR;
        frame.f_lasti = -1;
        return result;
    }

    public PyObject SimpleObject$14(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", SIMPLE_OBJECT_DOC);
        frame.setline(78);
        frame.setline(79);
        frame.setlocal("__init__", new PyFunction(frame.f_globals, Py.EmptyObjects, simpleObjectInitCode, DATA_DOC));
        frame.setline(86);
        frame.setlocal("convert", new PyFunction(frame.f_globals, Py.EmptyObjects, simpleObjectConvertCode, (PyObject) null));
        frame.setline(89);
        frame.setlocal("__repr__", new PyFunction(frame.f_globals, Py.EmptyObjects, simpleObjectReprCode, (PyObject) null));
        return frame.getf_locals();
    }

    /**
     * Keeps the passed dictionary as self.data, as given.
     */
    public PyObject __init__$15(PyFrame frame, ThreadState state) {
        frame.setline(83);
        frame.setline(84);
        PyObject data = frame.getlocal(1);
        frame.getlocal(0).__setattr__("data", data);
        frame.f_lasti = -1;
        return Py.None;
    }

    public PyObject convert$16(PyFrame frame, ThreadState state) {
        frame.setline(87);
        PyObject result = frame.getlocal(0);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Fixed text SIMPLE_REPR, whatever the data holds.
     */
    public PyObject __repr__$17(PyFrame frame, ThreadState state) {
        frame.setline(90);
        PyObject result = SIMPLE_REPR;
        frame.f_lasti = -1;
        return result;
    }

    /**
     * The defaults array for __init__ holds one None, which Python applies to the last parameter,
     * so modifier is optional and data is required. amount and the four discount methods defined
     * here wrap Amount around the position's own sums.
     */
    public PyObject PositionObject$18(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", POSITION_OBJECT_DOC);
        frame.setline(97);
        frame.setline(98);
        frame.setlocal("__init__", new PyFunction(frame.f_globals, new PyObject[]{frame.getname("None")}, positionObjectInitCode, POSITION_INIT_DOC));
        frame.setline(105);
        frame.setlocal("convert", new PyFunction(frame.f_globals, Py.EmptyObjects, positionObjectConvertCode, (PyObject) null));
        frame.setline(108);
        frame.setlocal("__repr__", new PyFunction(frame.f_globals, Py.EmptyObjects, positionObjectReprCode, (PyObject) null));
        frame.setline(117);
        frame.setlocal("amount", new PyFunction(frame.f_globals, Py.EmptyObjects, positionObjectAmountCode, (PyObject) null));
        frame.setline(122);
        frame.setlocal("getPercentOfInitialSum", new PyFunction(frame.f_globals, Py.EmptyObjects, positionObjectPercentCode, (PyObject) null));
        frame.setline(125);
        frame.setlocal("getAbsoluteDiscountSum", new PyFunction(frame.f_globals, Py.EmptyObjects, positionObjectSumCode, (PyObject) null));
        frame.setline(128);
        frame.setlocal("getIndexDiscountSum", new PyFunction(frame.f_globals, Py.EmptyObjects, positionObjectIndexCode, (PyObject) null));
        frame.setline(131);
        frame.setlocal("getAbsoluteDiscountPrice", new PyFunction(frame.f_globals, Py.EmptyObjects, positionObjectPriceCode, (PyObject) null));
        return frame.getf_locals();
    }

    /**
     * Stores data and modifier as given; when modifier is left out it is None, and amount then
     * reads from data.
     */
    public PyObject __init__$19(PyFrame frame, ThreadState state) {
        frame.setline(102);
        frame.setline(103);
        PyObject data = frame.getlocal(1);
        frame.getlocal(0).__setattr__("data", data);
        frame.setline(104);
        PyObject modifier = frame.getlocal(2);
        frame.getlocal(0).__setattr__("modifier", modifier);
        frame.f_lasti = -1;
        return Py.None;
    }

    public PyObject convert$20(PyFrame frame, ThreadState state) {
        frame.setline(106);
        PyObject result = frame.getlocal(0);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Starts code and bcode as None and replaces each only when its key is in data, so a
     * dictionary {'code': 'A1'} gives <PositionObject('A1','None')>. data must support the in test
     * and indexing; a None data raises TypeError here.
     */
    public PyObject __repr__$21(PyFrame frame, ThreadState state) {
        frame.setline(109);
        frame.setlocal(1, frame.getglobal("None"));
        frame.setline(110);
        PyObject hasCode = KEY_CODE._in(frame.getlocal(0).__getattr__("data"));
        if (hasCode.__nonzero__()) {
            frame.setline(111);
            frame.setlocal(1, frame.getlocal(0).__getattr__("data").__getitem__(KEY_CODE));
        }

        frame.setline(112);
        frame.setlocal(2, frame.getglobal("None"));
        frame.setline(113);
        PyObject hasBcode = KEY_BCODE._in(frame.getlocal(0).__getattr__("data"));
        if (hasBcode.__nonzero__()) {
            frame.setline(114);
            frame.setlocal(2, frame.getlocal(0).__getattr__("data").__getitem__(KEY_BCODE));
        }

        frame.setline(115);
        PyObject[] values = new PyObject[]{frame.getlocal(1), frame.getlocal(2)};
        PyTuple tuple = new PyTuple(values);
        Arrays.fill(values, null);
        PyObject result = POSITION_REPR_FORMAT._mod(tuple);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Class attributes codes, quantity, inventGroups and extendedOptions give values when read on
     * the class itself; the class-level lists are single objects owned by the class, while
     * __init__ always sets instance attributes that hide them.
     */
    public PyObject KitItem$22(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", KIT_ITEM_DOC);
        frame.setline(122);
        frame.setline(123);
        frame.setlocal("codes", new PyList(Py.EmptyObjects));
        frame.setline(124);
        frame.setlocal("quantity", DEFAULT_QUANTITY);
        frame.setline(131);
        frame.setline(132);
        frame.setlocal("inventGroups", new PyList(Py.EmptyObjects));
        frame.setline(133);
        frame.setlocal("extendedOptions", new PyList(Py.EmptyObjects));
        frame.setline(135);
        // defaults: codes=[], inventGroups=[], extendedOptions=[], quantity=1, name=None
        PyObject[] defaults = new PyObject[]{new PyList(Py.EmptyObjects), new PyList(Py.EmptyObjects), new PyList(Py.EmptyObjects), DEFAULT_QUANTITY_INT, frame.getname("None")};
        // The defaults array is built once, when the class body runs, and the same objects serve
        // every later call.
        frame.setlocal("__init__", new PyFunction(frame.f_globals, defaults, kitItemInitCode, (PyObject) null));
        frame.setline(154);
        frame.setlocal("convert", new PyFunction(frame.f_globals, Py.EmptyObjects, kitItemConvertCode, (PyObject) null));
        frame.setline(157);
        frame.setlocal("__repr__", new PyFunction(frame.f_globals, Py.EmptyObjects, kitItemReprCode, (PyObject) null));
        return frame.getf_locals();
    }

    /**
     * Each list argument is kept only when truthy; None or an empty list gives a fresh empty list,
     * so the shared default lists are never stored and one item's appends never reach another. A
     * non-empty caller list is kept by reference.
     */
    public PyObject __init__$23(PyFrame frame, ThreadState state) {
        frame.setline(136);
        if (frame.getlocal(1).__nonzero__()) {
            frame.setline(137);
            PyObject codes = frame.getlocal(1);
            frame.getlocal(0).__setattr__("codes", codes);
        } else {
            frame.setline(139);
            frame.getlocal(0).__setattr__("codes", new PyList(Py.EmptyObjects));
        }

        frame.setline(141);
        if (frame.getlocal(2).__nonzero__()) {
            frame.setline(142);
            PyObject inventGroups = frame.getlocal(2);
            frame.getlocal(0).__setattr__("inventGroups", inventGroups);
        } else {
            frame.setline(144);
            frame.getlocal(0).__setattr__("inventGroups", new PyList(Py.EmptyObjects));
        }

        frame.setline(146);
        if (frame.getlocal(3).__nonzero__()) {
            frame.setline(147);
            PyObject extendedOptions = frame.getlocal(3);
            frame.getlocal(0).__setattr__("extendedOptions", extendedOptions);
        } else {
            frame.setline(149);
            frame.getlocal(0).__setattr__("extendedOptions", new PyList(Py.EmptyObjects));
        }

        // name and quantity are stored as given, with no check; quantity must be a number for the
        // %f in the repr.
        frame.setline(151);
        PyObject name = frame.getlocal(5);
        frame.getlocal(0).__setattr__("name", name);
        frame.setline(152);
        PyObject quantity = frame.getlocal(4);
        frame.getlocal(0).__setattr__("quantity", quantity);
        frame.f_lasti = -1;
        return Py.None;
    }

    public PyObject convert$24(PyFrame frame, ThreadState state) {
        frame.setline(155);
        PyObject result = frame.getlocal(0);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Formats codes with %s and quantity with %f, so codes ['A', 'B'] and quantity 2 give
     * KitItem(codes=['A', 'B'],quantity=2.000000); a non-numeric quantity raises TypeError.
     */
    public PyObject __repr__$25(PyFrame frame, ThreadState state) {
        frame.setline(158);
        PyObject[] values = new PyObject[]{frame.getlocal(0).__getattr__("codes"), frame.getlocal(0).__getattr__("quantity")};
        PyTuple tuple = new PyTuple(values);
        Arrays.fill(values, null);
        PyObject result = KIT_ITEM_REPR_FORMAT._mod(tuple);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * items, id and name also exist as class attributes; __init__ applies to items the same
     * falsy-list rule as KitItem and stores id and name as given.
     */
    public PyObject Kit$26(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", KIT_DOC);
        frame.setline(163);
        frame.setline(164);
        frame.setlocal("items", new PyList(Py.EmptyObjects));
        frame.setline(165);
        frame.setlocal("id", frame.getname("None"));
        frame.setline(166);
        frame.setlocal("name", frame.getname("None"));
        frame.setline(167);
        // Defaults for items, id and name; the single default list is shared by all calls, and the
        // truth test in __init__ keeps it out of every instance.
        PyObject[] defaults = new PyObject[]{new PyList(Py.EmptyObjects), frame.getname("None"), frame.getname("None")};
        frame.setlocal("__init__", new PyFunction(frame.f_globals, defaults, kitInitCode, (PyObject) null));
        frame.setline(175);
        frame.setlocal("convert", new PyFunction(frame.f_globals, Py.EmptyObjects, kitConvertCode, (PyObject) null));
        frame.setline(178);
        frame.setlocal("__iter__", new PyFunction(frame.f_globals, Py.EmptyObjects, kitIterCode, (PyObject) null));
        frame.setline(182);
        frame.setlocal("__repr__", new PyFunction(frame.f_globals, Py.EmptyObjects, kitReprCode, (PyObject) null));
        return frame.getf_locals();
    }

    /**
     * An empty or None items argument gives a new list; otherwise the caller's list is kept, and
     * later appends by either side are seen by both.
     */
    public PyObject __init__$27(PyFrame frame, ThreadState state) {
        frame.setline(168);
        if (frame.getlocal(1).__nonzero__()) {
            frame.setline(169);
            PyObject items = frame.getlocal(1);
            frame.getlocal(0).__setattr__("items", items);
        } else {
            frame.setline(171);
            frame.getlocal(0).__setattr__("items", new PyList(Py.EmptyObjects));
        }

        frame.setline(172);
        PyObject id = frame.getlocal(2);
        frame.getlocal(0).__setattr__("id", id);
        frame.setline(173);
        PyObject name = frame.getlocal(3);
        frame.getlocal(0).__setattr__("name", name);
        frame.f_lasti = -1;
        return Py.None;
    }

    public PyObject convert$28(PyFrame frame, ThreadState state) {
        frame.setline(176);
        PyObject result = frame.getlocal(0);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Runs as a generator: each call produces the next element of self.items, keeping the list
     * iterator in f_savedlocals between calls so iteration resumes where it stopped. Iterating a
     * Kit therefore yields its items in list order.
     */
    public PyObject __iter__$29(PyFrame frame, ThreadState state) {
        try {
            PyObject iterator;
            // Generator body: f_lasti == 1 means resuming after a yielded item
            switch (frame.f_lasti) {
                // Resume path: restores the iterator saved at the last yield; a PyException
                // delivered as generator input, as when an error is thrown into the generator, is
                // raised here, at the point of the yield.
                case 1: {
                    Object[] savedLocals = frame.f_savedlocals;
                    iterator = (PyObject) savedLocals[3];
                    Object generatorInput = frame.getGeneratorInput();
                    if (generatorInput instanceof PyException) {
                        throw (Throwable) generatorInput;
                    }
                    break;
                }
                // First entry: takes a fresh iterator over self.items, so each new iteration over
                // a Kit starts from the first item.
                default:
                    frame.setline(179);
                    iterator = frame.getlocal(0).__getattr__("items").__iter__();
                    break;
            }

            frame.setline(179);
            PyObject item = iterator.__iternext__();
            // null from __iternext__ means the list is exhausted; returning with f_lasti -1 ends
            // the generator.
            if (item == null) {
                frame.f_lasti = -1;
                return Py.None;
            }
            frame.setlocal(1, item);
            frame.setline(180);
            frame.setline(180);
            PyObject yielded = frame.getlocal(1);
            // f_lasti 1 sends the next call down the resume path; slot 3 holds the iterator it
            // reads back, slot 4 the current item.
            frame.f_lasti = 1;
            Object[] savedLocals = new Object[5];
            savedLocals[3] = iterator;
            savedLocals[4] = item;
            frame.f_savedlocals = savedLocals;
            return yielded;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Formats the items list with %s, so each element shows through its own repr, e.g.
     * KitObject(items=[KitItem(codes=['A'],quantity=1.000000)]).
     */
    public PyObject __repr__$30(PyFrame frame, ThreadState state) {
        frame.setline(183);
        PyObject result = KIT_REPR_FORMAT._mod(frame.getlocal(0).__getattr__("items"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * __rmul__ is bound to the same function as __mul__, so 2 * Amount(3.5) and Amount(3.5) * 2
     * both give Amount(7.0). The methods taking other or a rate do no type check.
     */
    public PyObject Amount$31(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", AMOUNT_DOC);
        frame.setline(190);
        frame.setline(192);
        frame.setlocal("getPercentOfInitialSum", new PyFunction(frame.f_globals, Py.EmptyObjects, amountPercentCode, (PyObject) null));
        frame.setline(195);
        frame.setlocal("getAbsoluteDiscountSum", new PyFunction(frame.f_globals, Py.EmptyObjects, amountSumCode, (PyObject) null));
        frame.setline(198);
        frame.setlocal("getIndexDiscountSum", new PyFunction(frame.f_globals, Py.EmptyObjects, amountIndexCode, (PyObject) null));
        frame.setline(201);
        frame.setlocal("getAbsoluteDiscountPrice", new PyFunction(frame.f_globals, Py.EmptyObjects, amountPriceCode, (PyObject) null));
        frame.setline(204);
        frame.setlocal("__mul__", new PyFunction(frame.f_globals, Py.EmptyObjects, amountMulCode, (PyObject) null));
        frame.setline(207);
        frame.setlocal("__rmul__", frame.getname("__mul__"));
        frame.setline(209);
        frame.setlocal("__div__", new PyFunction(frame.f_globals, Py.EmptyObjects, amountDivCode, (PyObject) null));
        return frame.getf_locals();
    }

    // percent of the amount
    public PyObject getPercentOfInitialSum$32(PyFrame frame, ThreadState state) {
        // self * percent goes through Amount.__mul__ and the division through __div__, so both
        // steps return Amount: Amount(250.0) with percent 10 gives Amount(2500.0), then
        // Amount(25.0).
        frame.setline(193);
        PyObject result = frame.getlocal(0)._mul(frame.getlocal(1))._div(HUNDRED);
        frame.f_lasti = -1;
        return result;
    }

    // a fixed sum, at most the amount
    public PyObject getAbsoluteDiscountSum$33(PyFrame frame, ThreadState state) {
        // min returns the smaller argument as it is, so Amount(80.0) with value 100 gives 80.0,
        // but value 30 gives the int 30, not an Amount; float(self) drops the Amount type before
        // comparing.
        frame.setline(196);
        PyObject result = frame.getglobal("min").__call__(state, frame.getlocal(1), frame.getglobal("float").__call__(state, frame.getlocal(0)));
        frame.f_lasti = -1;
        return result;
    }

    // what lies above the nearest lower multiple of the index (the amount is rounded down to it)
    public PyObject getIndexDiscountSum$34(PyFrame frame, ThreadState state) {
        // float % index is the remainder, which Python keeps non-negative for a positive index:
        // 123.45 with index 10 gives about 3.45, rounded to 3.45 by ROUND_DIGITS; index 0 raises
        // ZeroDivisionError.
        frame.setline(199);
        PyObject result = frame.getglobal("round").__call__(state, frame.getglobal("float").__call__(state, frame.getlocal(0))._mod(frame.getlocal(1)), ROUND_DIGITS);
        frame.f_lasti = -1;
        return result;
    }

    // the amount down to the given price, never below it
    public PyObject getAbsoluteDiscountPrice$35(PyFrame frame, ThreadState state) {
        // Subtracts price and floors the result at 0.0: Amount(150.0) with price 100 gives 50.0,
        // with price 200 gives 0.0, so a price above the amount yields no discount.
        frame.setline(202);
        PyObject result = frame.getglobal("max").__call__(state, frame.getglobal("float").__call__(state, frame.getlocal(0))._sub(frame.getlocal(1)), ZERO_AMOUNT);
        frame.f_lasti = -1;
        return result;
    }

    // a share of an amount stays an amount
    public PyObject __mul__$36(PyFrame frame, ThreadState state) {
        // float(self) is needed: multiplying self directly would call this __mul__ again and
        // recurse without end. Wrapping the product in Amount keeps the type, e.g. Amount(2.5) * 4
        // gives Amount(10.0).
        frame.setline(205);
        PyObject result = frame.getglobal("Amount").__call__(state, frame.getglobal("float").__call__(state, frame.getlocal(0))._mul(frame.getlocal(1)));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Same float conversion as __mul__, for the / operator under Python 2 rules: Amount(10.0) / 4
     * gives Amount(2.5); a zero divisor raises ZeroDivisionError.
     */
    public PyObject __div__$37(PyFrame frame, ThreadState state) {
        frame.setline(210);
        PyObject result = frame.getglobal("Amount").__call__(state, frame.getglobal("float").__call__(state, frame.getlocal(0))._div(frame.getlocal(1)));
        frame.f_lasti = -1;
        return result;
    }

    // value of the part given by the modifier, else of the whole position
    public PyObject amount$38(PyFrame frame, ThreadState state) {
        // The modifier is used only when truthy, so a None modifier falls back to data[key]; with
        // a modifier the key must be an attribute of it (AttributeError otherwise), without one a
        // key of data (KeyError for a dictionary).
        frame.setline(118);
        if (frame.getlocal(0).__getattr__("modifier").__nonzero__()) {
            frame.setline(119);
            PyObject result = frame.getglobal("getattr").__call__(state, frame.getlocal(0).__getattr__("modifier"), frame.getlocal(1));
            frame.f_lasti = -1;
            return result;
        }
        frame.setline(120);
        PyObject result = frame.getlocal(0).__getattr__("data").__getitem__(frame.getlocal(1));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Takes the position's sumb, wraps it in Amount and applies the percent: sumb 200 with percent
     * 15 gives Amount(30.0).
     */
    public PyObject getPercentOfInitialSum$39(PyFrame frame, ThreadState state) {
        frame.setline(123);
        PyObject sum = frame.getlocal(0).__getattr__("amount").__call__(state, KEY_SUMB);
        PyObject result = frame.getglobal("Amount").__call__(state, sum).__getattr__("getPercentOfInitialSum").__call__(state, frame.getlocal(1));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Caps the fixed discount value at the position's sumn: sumn 50 with value 70 gives 50.0, with
     * value 20 gives 20.
     */
    public PyObject getAbsoluteDiscountSum$40(PyFrame frame, ThreadState state) {
        frame.setline(126);
        PyObject sum = frame.getlocal(0).__getattr__("amount").__call__(state, KEY_SUMN);
        PyObject result = frame.getglobal("Amount").__call__(state, sum).__getattr__("getAbsoluteDiscountSum").__call__(state, frame.getlocal(1));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Remainder of sumn by the index: sumn 47.8 with index 5 gives 2.8 after rounding to two
     * decimals.
     */
    public PyObject getIndexDiscountSum$41(PyFrame frame, ThreadState state) {
        frame.setline(129);
        PyObject sum = frame.getlocal(0).__getattr__("amount").__call__(state, KEY_SUMN);
        PyObject result = frame.getglobal("Amount").__call__(state, sum).__getattr__("getIndexDiscountSum").__call__(state, frame.getlocal(1));
        frame.f_lasti = -1;
        return result;
    }

    // the price is per unit: the position's quantity gives the price of the whole
    public PyObject getAbsoluteDiscountPrice$42(PyFrame frame, ThreadState state) {
        // sumn 300 with bquant 3 and unit price 90 gives a whole price of 270 and a discount of
        // 30.0; a unit price of 120 gives 360, above sumn, so 0.0. Both amount calls read from the
        // modifier when one is set.
        frame.setline(132);
        PyObject sum = frame.getlocal(0).__getattr__("amount").__call__(state, KEY_SUMN);
        PyObject price = frame.getlocal(1)._mul(frame.getlocal(0).__getattr__("amount").__call__(state, KEY_BQUANT));
        PyObject result = frame.getglobal("Amount").__call__(state, sum).__getattr__("getAbsoluteDiscountPrice").__call__(state, price);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Fills every static field, so each construction replaces the strings and code objects; the
     * string argument becomes the file name of every code object. In each Py.newCode call the
     * variable names give the local slots the Java method reads by index, and the number after
     * self is the id that call_function switches on.
     */
    public objectdiscount$py(String string) {
        self = this;
        KEY_CODE = PyString.fromInterned("code");
        DATA_DOC = PyString.fromInterned("\n        data - dictionary with content \n        \n        ");
        SIMPLE_OBJECT_DOC = PyString.fromInterned("\n    Simple object\n    \n    ");
        LEGACY_OBJECT_DOC = PyString.fromInterned("\n    Legacy object\n    \n    ");
        CHECK_INIT_DOC = PyString.fromInterned("\n        data - dictionary with check content \n        \n        ");
        POSITION_REPR_FORMAT = PyString.fromInterned("<PositionObject('%s','%s')>");
        CHECK_OBJECT_DOC = PyString.fromInterned("\n    Check object\n    \n    ");
        KIT_ITEM_NOTES = PyString.fromInterned("\n    SmithB\n    Added name\n    Added inventGroups[]\n    Added extendedOptions[]\n    ");
        KIT_DOC = PyString.fromInterned("\n    Kit is the representation of Kit Object in Discount\n    ");
        KIT_ITEM_REPR_FORMAT = PyString.fromInterned("KitItem(codes=%s,quantity=%f)");
        PAY_REPR_FORMAT = PyString.fromInterned("<PayObject('%s')>");
        KEY_BCODE = PyString.fromInterned("bcode");
        KIT_ITEM_DOC = PyString.fromInterned("\n    KitItem is the one item of Kit. It consists of list of codes and quantity  \n    \n    ");
        LEGACY_REPR = PyString.fromInterned("<LagecyObject()>");
        MODULE_DOC = PyString.fromInterned("\nCreated on 25.06.2010\n\n@author: jdoe\n");
        POSITION_OBJECT_DOC = PyString.fromInterned("\n    Position object\n    \n    ");
        PAY_INIT_DOC = PyString.fromInterned("\n        code - code of the currency\n        ");
        DISCOUNT_OBJECT_DOC = PyString.fromInterned("\n    Object \n    \n    ");
        LOGGER_NAME = PyString.fromInterned("Kit");
        POSITION_INIT_DOC = PyString.fromInterned("\n        data - dictionary with position content \n        modifier - object with the bquant, sumn, sumb of the part of the position to discount \n        \n        ");
        KIT_REPR_FORMAT = PyString.fromInterned("KitObject(items=%s)");
        SOURCE_FILE = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/objectdiscount.py");
        SIMPLE_REPR = PyString.fromInterned("<SimpleObject()>");
        CHECK_REPR = PyString.fromInterned("<CheckObject()>");
        PAY_OBJECT_DOC = PyString.fromInterned("\n    Pay Object \n    \n    ");
        DEFAULT_QUANTITY_INT = Py.newInteger(1);
        DEFAULT_QUANTITY = Py.newFloat(1.0);
        AMOUNT_DOC = PyString.fromInterned("\n    Amount (sumb, sumn) of a check or of a position as the host puts it in the check.\n    A discount rate turns its value into a discount of the amount.\n    ");
        KEY_SUMB = PyString.fromInterned("sumb");
        KEY_SUMN = PyString.fromInterned("sumn");
        KEY_BQUANT = PyString.fromInterned("bquant");
        HUNDRED = Py.newFloat(100.0);
        ZERO_AMOUNT = Py.newFloat(0.0);
        ROUND_DIGITS = Py.newInteger(2);
        moduleCode = Py.newCode(0, new String[0], string, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
        discountObjectBodyCode = Py.newCode(0, new String[0], string, "DiscountObject", 14, false, false, self, 1, null, null, 0, 4096);
        payObjectBodyCode = Py.newCode(0, new String[0], string, "PayObject", 21, false, false, self, 2, null, null, 0, 4096);
        payObjectInitCode = Py.newCode(2, new String[]{"self", "code"}, string, "__init__", 26, false, false, self, 3, null, null, 0, 4097);
        payObjectConvertCode = Py.newCode(1, new String[]{"self"}, string, "convert", 32, false, false, self, 4, null, null, 0, 4097);
        payObjectReprCode = Py.newCode(1, new String[]{"self"}, string, "__repr__", 35, false, false, self, 5, null, null, 0, 4097);
        checkObjectBodyCode = Py.newCode(0, new String[0], string, "CheckObject", 38, false, false, self, 6, null, null, 0, 4096);
        checkObjectInitCode = Py.newCode(2, new String[]{"self", "data"}, string, "__init__", 43, false, false, self, 7, null, null, 0, 4097);
        checkObjectConvertCode = Py.newCode(1, new String[]{"self"}, string, "convert", 50, false, false, self, 8, null, null, 0, 4097);
        checkObjectReprCode = Py.newCode(1, new String[]{"self"}, string, "__repr__", 53, false, false, self, 9, null, null, 0, 4097);
        legacyObjectBodyCode = Py.newCode(0, new String[0], string, "LegacyObject", 56, false, false, self, 10, null, null, 0, 4096);
        legacyObjectInitCode = Py.newCode(2, new String[]{"self", "data"}, string, "__init__", 61, false, false, self, 11, null, null, 0, 4097);
        legacyObjectConvertCode = Py.newCode(1, new String[]{"self"}, string, "convert", 68, false, false, self, 12, null, null, 0, 4097);
        legacyObjectReprCode = Py.newCode(1, new String[]{"self"}, string, "__repr__", 71, false, false, self, 13, null, null, 0, 4097);
        simpleObjectBodyCode = Py.newCode(0, new String[0], string, "SimpleObject", 74, false, false, self, 14, null, null, 0, 4096);
        simpleObjectInitCode = Py.newCode(2, new String[]{"self", "data"}, string, "__init__", 79, false, false, self, 15, null, null, 0, 4097);
        simpleObjectConvertCode = Py.newCode(1, new String[]{"self"}, string, "convert", 86, false, false, self, 16, null, null, 0, 4097);
        simpleObjectReprCode = Py.newCode(1, new String[]{"self"}, string, "__repr__", 89, false, false, self, 17, null, null, 0, 4097);
        positionObjectBodyCode = Py.newCode(0, new String[0], string, "PositionObject", 93, false, false, self, 18, null, null, 0, 4096);
        positionObjectInitCode = Py.newCode(3, new String[]{"self", "data", "modifier"}, string, "__init__", 98, false, false, self, 19, null, null, 0, 4097);
        positionObjectConvertCode = Py.newCode(1, new String[]{"self"}, string, "convert", 105, false, false, self, 20, null, null, 0, 4097);
        // Declares code and bcode after self so __repr__ has slots 1 and 2 for its two looked-up
        // values; only self is an argument.
        positionObjectReprCode = Py.newCode(1, new String[]{"self", "code", "bcode"}, string, "__repr__", 108, false, false, self, 21, null, null, 0, 4097);
        kitItemBodyCode = Py.newCode(0, new String[0], string, "KitItem", 118, false, false, self, 22, null, null, 0, 4096);
        // Six parameters in the order the defaults array of the KitItem body expects; its five
        // defaults cover all but self.
        kitItemInitCode = Py.newCode(6, new String[]{"self", "codes", "inventGroups", "extendedOptions", "quantity", "name"}, string, "__init__", 135, false, false, self, 23, null, null, 0, 4097);
        kitItemConvertCode = Py.newCode(1, new String[]{"self"}, string, "convert", 154, false, false, self, 24, null, null, 0, 4097);
        kitItemReprCode = Py.newCode(1, new String[]{"self"}, string, "__repr__", 157, false, false, self, 25, null, null, 0, 4097);
        kitBodyCode = Py.newCode(0, new String[0], string, "Kit", 160, false, false, self, 26, null, null, 0, 4096);
        kitInitCode = Py.newCode(4, new String[]{"self", "items", "id", "name"}, string, "__init__", 167, false, false, self, 27, null, null, 0, 4097);
        kitConvertCode = Py.newCode(1, new String[]{"self"}, string, "convert", 175, false, false, self, 28, null, null, 0, 4097);
        // Its variable names give the item slot used by __iter__, and its id routes every resumed
        // call back to __iter__$29.
        kitIterCode = Py.newCode(1, new String[]{"self", "item"}, string, "__iter__", 178, false, false, self, 29, null, null, 0, 4129);
        kitReprCode = Py.newCode(1, new String[]{"self"}, string, "__repr__", 182, false, false, self, 30, null, null, 0, 4097);
        amountBodyCode = Py.newCode(0, new String[0], string, "Amount", 186, false, false, self, 31, null, null, 0, 4096);
        amountPercentCode = Py.newCode(2, new String[]{"self", "percent"}, string, "getPercentOfInitialSum", 192, false, false, self, 32, null, null, 0, 4097);
        amountSumCode = Py.newCode(2, new String[]{"self", "value"}, string, "getAbsoluteDiscountSum", 195, false, false, self, 33, null, null, 0, 4097);
        amountIndexCode = Py.newCode(2, new String[]{"self", "index"}, string, "getIndexDiscountSum", 198, false, false, self, 34, null, null, 0, 4097);
        amountPriceCode = Py.newCode(2, new String[]{"self", "price"}, string, "getAbsoluteDiscountPrice", 201, false, false, self, 35, null, null, 0, 4097);
        amountMulCode = Py.newCode(2, new String[]{"self", "other"}, string, "__mul__", 204, false, false, self, 36, null, null, 0, 4097);
        amountDivCode = Py.newCode(2, new String[]{"self", "other"}, string, "__div__", 209, false, false, self, 37, null, null, 0, 4097);
        positionObjectAmountCode = Py.newCode(2, new String[]{"self", "key"}, string, "amount", 117, false, false, self, 38, null, null, 0, 4097);
        positionObjectPercentCode = Py.newCode(2, new String[]{"self", "percent"}, string, "getPercentOfInitialSum", 122, false, false, self, 39, null, null, 0, 4097);
        positionObjectSumCode = Py.newCode(2, new String[]{"self", "value"}, string, "getAbsoluteDiscountSum", 125, false, false, self, 40, null, null, 0, 4097);
        positionObjectIndexCode = Py.newCode(2, new String[]{"self", "index"}, string, "getIndexDiscountSum", 128, false, false, self, 41, null, null, 0, 4097);
        positionObjectPriceCode = Py.newCode(2, new String[]{"self", "price"}, string, "getAbsoluteDiscountPrice", 131, false, false, self, 42, null, null, 0, 4097);
    }

    /**
     * Returns the module code; running it executes f$0 and defines the classes.
     */
    public PyCode getMain() {
        return moduleCode;
    }

    /**
     * Builds an instance named after this class's path, so its code objects are set up, and runs
     * the module code as a program with the given arguments.
     */
    public static void main(String[] args) throws Exception {
        Py.runMain(CodeLoader.createSimpleBootstrap(new objectdiscount$py("sybenix/objectdiscount$py").getMain()), args);
    }

    /**
     * Gives the runtime a bootstrap that creates this class by reflection through its one String
     * constructor.
     */
    public static CodeBootstrap getCodeBootstrap() {
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(objectdiscount$py.class);
    }

    /**
     * Dispatches a function id to its Java method; the ids are those passed to Py.newCode in the
     * constructor, so renumbering one side without the other runs the wrong body. An unknown id
     * returns null.
     */
    public PyObject call_function(int id, PyFrame frame, ThreadState state) {
        switch (id) {
            case 0:
                return this.f$0(frame, state);
            case 1:
                return this.DiscountObject$1(frame, state);
            case 2:
                return this.PayObject$2(frame, state);
            case 3:
                return this.__init__$3(frame, state);
            case 4:
                return this.convert$4(frame, state);
            case 5:
                return this.__repr__$5(frame, state);
            case 6:
                return this.CheckObject$6(frame, state);
            case 7:
                return this.__init__$7(frame, state);
            case 8:
                return this.convert$8(frame, state);
            case 9:
                return this.__repr__$9(frame, state);
            case 10:
                return this.LegacyObject$10(frame, state);
            case 11:
                return this.__init__$11(frame, state);
            case 12:
                return this.convert$12(frame, state);
            case 13:
                return this.__repr__$13(frame, state);
            case 14:
                return this.SimpleObject$14(frame, state);
            case 15:
                return this.__init__$15(frame, state);
            case 16:
                return this.convert$16(frame, state);
            case 17:
                return this.__repr__$17(frame, state);
            case 18:
                return this.PositionObject$18(frame, state);
            case 19:
                return this.__init__$19(frame, state);
            case 20:
                return this.convert$20(frame, state);
            case 21:
                return this.__repr__$21(frame, state);
            case 22:
                return this.KitItem$22(frame, state);
            case 23:
                return this.__init__$23(frame, state);
            case 24:
                return this.convert$24(frame, state);
            case 25:
                return this.__repr__$25(frame, state);
            case 26:
                return this.Kit$26(frame, state);
            case 27:
                return this.__init__$27(frame, state);
            case 28:
                return this.convert$28(frame, state);
            case 29:
                return this.__iter__$29(frame, state);
            case 30:
                return this.__repr__$30(frame, state);
            case 31:
                return this.Amount$31(frame, state);
            case 32:
                return this.getPercentOfInitialSum$32(frame, state);
            case 33:
                return this.getAbsoluteDiscountSum$33(frame, state);
            case 34:
                return this.getIndexDiscountSum$34(frame, state);
            case 35:
                return this.getAbsoluteDiscountPrice$35(frame, state);
            case 36:
                return this.__mul__$36(frame, state);
            case 37:
                return this.__div__$37(frame, state);
            case 38:
                return this.amount$38(frame, state);
            case 39:
                return this.getPercentOfInitialSum$39(frame, state);
            case 40:
                return this.getAbsoluteDiscountSum$40(frame, state);
            case 41:
                return this.getIndexDiscountSum$41(frame, state);
            case 42:
                return this.getAbsoluteDiscountPrice$42(frame, state);
            default:
                return null;
        }
    }

    // Rethrows any Throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked Throwable leave without a throws clause on the
        // caller; the RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}

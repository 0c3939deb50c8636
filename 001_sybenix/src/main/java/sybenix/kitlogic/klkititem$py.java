/*
 * Defines a kit item that groups sale positions, with Python-level methods run through Jython's
 * PyFunctionTable. The constructor turns each function body into a PyCode whose index routes calls
 * through call_function to the matching Java method. The module body imports logging, the discount
 * types and KlPositionPart, creates the logger, and builds the KlKitItem class. That class keeps a
 * positions list next to its kitItem, discRate, check, hasCommon and fract attributes. count and
 * uniqueCount total bquant values, distributeCommon hands out the kit quantity in list order, and
 * sort replaces the list with a reordered copy, which changes the order distributeCommon serves
 * positions in.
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
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyRunnableBootstrap;
import org.python.core.PyString;
import org.python.core.PyTuple;
import org.python.core.PyUnicode;
import org.python.core.ThreadState;
import org.python.core.imp;

/**
 * One instance serves as the function table for every code object of the module, and each PyCode
 * built in the constructor points back to it so that calls arrive at call_function.
 */
@APIVersion(32)
@MTime(1749642840000L)
public class klkititem$py extends PyFunctionTable implements PyRunnable {
    /**
     * Set by the constructor to the most recently built instance; the PyCode fields below are
     * created with it as their table.
     */
    static klkititem$py self;
    /**
     * Constants shared by all function bodies and filled in the constructor; one object is reused
     * wherever its value appears, for example _8 serves as the integer 0 in the counters and as
     * the first list index in sort.
     */
    static PyString _9;
    static PyUnicode _14;
    static PyString _5;
    static PyString _7;
    static PyString _0;
    static PyString _10;
    static PyString _13;
    static PyString _1;
    static PyString _6;
    static PyString _18;
    static PyString _17;
    static PyString _2;
    static PyInteger _11;
    static PyInteger _16;
    static PyInteger _3;
    static PyFloat _15;
    static PyFloat _4;
    static PyInteger _8;
    static PyFloat _12;
    /**
     * One PyCode per function body, each created in the constructor with the argument count and
     * local names its frame expects; the index given to Py.newCode is the case call_function uses
     * to reach the body.
     */
    static PyCode f$0;
    static PyCode KlKitItem$1;
    static PyCode __init__$2;
    static PyCode append$3;
    static PyCode remove$4;
    static PyCode uniqueCount$5;
    static PyCode count$6;
    static PyCode distributeCommon$7;
    static PyCode sort$8;
    static PyCode f$9;
    static PyCode f$10;
    static PyCode PosMod$11;
    static PyCode __init__$12;
    static PyCode f$13;
    static PyCode f$14;
    static PyCode f$15;
    static PyCode f$16;
    static PyCode f$17;
    static PyCode sortCriteria$18;
    static PyCode __repr__$19;

    /**
     * Runs the imports in order, then the logger and the class; at module level the frame's locals
     * are the module globals, so later getglobal lookups find these names.
     */
    public PyObject f$0(PyFrame frame, ThreadState ts) {
        frame.setline(3);
        frame.setlocal("logging", imp.importOne("logging", frame, -1));
        frame.setline(5);
        String[] rateNames = new String[]{"DiscountRateType"};
        // importFrom returns one value per requested name, so [0] takes the single binding; the
        // same pattern serves PositionObject and KlPositionPart.
        frame.setlocal("DiscountRateType", imp.importFrom("sybenix.discountrate", rateNames, frame, -1)[0]);
        frame.setline(6);
        String[] objectNames = new String[]{"PositionObject"};
        frame.setlocal("PositionObject", imp.importFrom("sybenix.objectdiscount", objectNames, frame, -1)[0]);
        frame.setline(7);
        String[] partNames = new String[]{"KlPositionPart"};
        frame.setlocal("KlPositionPart", imp.importFrom("klpositionpart", partNames, frame, -1)[0]);
        frame.setline(9);
        // The logger named by _1 becomes the log global that sort writes its warning to.
        frame.setlocal("log", frame.getname("logging").__getattr__("getLogger").__call__(ts, _1));
        frame.setline(11);
        PyObject[] bases = new PyObject[]{frame.getname("object")};
        // Py.makeClass runs the KlKitItem$1 body to collect the methods and builds a class whose
        // only base is object.
        frame.setlocal("KlKitItem", Py.makeClass("KlKitItem", bases, KlKitItem$1));
        // The temporary bases array is cleared once the class has been built from it.
        Arrays.fill(bases, null);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Each def becomes a PyFunction over the module globals with no default arguments, and the
     * fourth argument supplies its doc string; the returned locals become the class dictionary.
     */
    public PyObject KlKitItem$1(PyFrame frame, ThreadState ts) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", _2);
        frame.setline(15);
        frame.setline(16);
        PyObject[] defaults = Py.EmptyObjects;
        frame.setlocal("__init__", new PyFunction(frame.f_globals, defaults, __init__$2, (PyObject) null));
        frame.setline(24);
        defaults = Py.EmptyObjects;
        frame.setlocal("append", new PyFunction(frame.f_globals, defaults, append$3, _5));
        frame.setline(32);
        defaults = Py.EmptyObjects;
        frame.setlocal("remove", new PyFunction(frame.f_globals, defaults, remove$4, _6));
        frame.setline(38);
        defaults = Py.EmptyObjects;
        frame.setlocal("uniqueCount", new PyFunction(frame.f_globals, defaults, uniqueCount$5, _7));
        frame.setline(53);
        defaults = Py.EmptyObjects;
        frame.setlocal("count", new PyFunction(frame.f_globals, defaults, count$6, _9));
        frame.setline(62);
        defaults = Py.EmptyObjects;
        frame.setlocal("distributeCommon", new PyFunction(frame.f_globals, defaults, distributeCommon$7, _10));
        frame.setline(79);
        defaults = Py.EmptyObjects;
        frame.setlocal("sort", new PyFunction(frame.f_globals, defaults, sort$8, _13));
        frame.setline(139);
        defaults = Py.EmptyObjects;
        frame.setlocal("__repr__", new PyFunction(frame.f_globals, defaults, __repr__$19, (PyObject) null));
        return frame.getf_locals();
    }

    /**
     * Takes self, kitItem, discRate and check; every instance starts with its own empty positions
     * list and hasCommon False, so no list is shared between kit items.
     */
    public PyObject __init__$2(PyFrame frame, ThreadState ts) {
        frame.setline(17);
        PyObject value = new PyList(Py.EmptyObjects);
        frame.getlocal(0).__setattr__("positions", value);
        frame.setline(18);
        value = frame.getlocal(1);
        frame.getlocal(0).__setattr__("kitItem", value);
        frame.setline(19);
        value = frame.getlocal(2);
        frame.getlocal(0).__setattr__("discRate", value);
        frame.setline(20);
        value = frame.getglobal("False");
        frame.getlocal(0).__setattr__("hasCommon", value);
        frame.setline(21);
        value = frame.getlocal(3);
        frame.getlocal(0).__setattr__("check", value);
        frame.setline(22);
        // a quantity with a fractional part marks a weighed item
        value = frame.getlocal(1).__getattr__("quantity")._mod(_3)._gt(_4);
        frame.getlocal(0).__setattr__("fract", value);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Any KlPositionPart sets hasCommon before the position is stored; the flag stays True
     * afterwards because remove leaves it untouched.
     */
    public PyObject append$3(PyFrame frame, ThreadState ts) {
        frame.setline(27);
        frame.setline(28);
        if (frame.getglobal("isinstance").__call__(ts, frame.getlocal(1), frame.getglobal("KlPositionPart")).__nonzero__()) {
            frame.setline(29);
            PyObject hasCommon = frame.getglobal("True");
            frame.getlocal(0).__setattr__("hasCommon", hasCommon);
        }

        frame.setline(30);
        frame.getlocal(0).__getattr__("positions").__getattr__("append").__call__(ts, frame.getlocal(1));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Delegates to list.remove, which deletes the first equal element and raises ValueError when
     * pos is not in the list.
     */
    public PyObject remove$4(PyFrame frame, ThreadState ts) {
        frame.setline(35);
        frame.setline(36);
        frame.getlocal(0).__getattr__("positions").__getattr__("remove").__call__(ts, frame.getlocal(1));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * common must support the in test and add, and the caller's object is changed, so passing one
     * set to several kit items counts a parent shared between them once overall; plain positions
     * add their own bquant, parts add their parent's bquant instead.
     */
    public PyObject uniqueCount$5(PyFrame frame, ThreadState ts) {
        frame.setline(41);
        frame.setline(42);
        // The total starts at integer 0, so an empty positions list returns 0.
        frame.setlocal(2, _8);
        frame.setline(43);
        PyObject iterator = frame.getlocal(0).__getattr__("positions").__iter__();

        while(true) {
            frame.setline(43);
            PyObject item = iterator.__iternext__();
            if (item == null) {
                frame.setline(51);
                PyObject result = frame.getlocal(2);
                frame.f_lasti = -1;
                return result;
            }

            frame.setlocal(3, item);
            frame.setline(44);
            if (frame.getglobal("isinstance").__call__(ts, frame.getlocal(3), frame.getglobal("KlPositionPart")).__nonzero__()) {
                frame.setline(45);
                // a shared parent position is counted only once
                PyObject seen = frame.getlocal(3).__getattr__("parent")._in(frame.getlocal(1));
                if (seen.__nonzero__()) {
                    continue;
                }

                frame.setline(47);
                // Example: two parts with one parent whose bquant is 2 plus a plain position with
                // bquant 3; the first part adds 2 and records the parent, the second is skipped,
                // the plain one adds 3, total 5.
                frame.setlocal(2, frame.getlocal(2)._iadd(frame.getlocal(3).__getattr__("parent").__getattr__("bquant")));
                frame.setline(48);
                // Recording the parent after adding its bquant keeps any later part of the same
                // parent, in this or another call sharing common, from adding it again.
                frame.getlocal(1).__getattr__("add").__call__(ts, frame.getlocal(3).__getattr__("parent"));
            } else {
                frame.setline(50);
                frame.setlocal(2, frame.getlocal(2)._iadd(frame.getlocal(3).__getattr__("bquant")));
            }
        }
    }

    /**
     * Sums the bquant of every position, with parts contributing their own bquant rather than
     * their parent's as in uniqueCount; the sum starts from integer 0 and is 0 for an empty list.
     */
    public PyObject count$6(PyFrame frame, ThreadState ts) {
        frame.setline(56);
        frame.setline(57);
        frame.setlocal(1, _8);
        frame.setline(58);
        PyObject iterator = frame.getlocal(0).__getattr__("positions").__iter__();

        while(true) {
            frame.setline(58);
            PyObject item = iterator.__iternext__();
            if (item == null) {
                frame.setline(60);
                PyObject result = frame.getlocal(1);
                frame.f_lasti = -1;
                return result;
            }

            frame.setlocal(2, item);
            frame.setline(59);
            frame.setlocal(1, frame.getlocal(1)._iadd(frame.getlocal(2).__getattr__("bquant")));
        }
    }

    /**
     * The amount to share is kitItem.quantity times factor; positions earlier in the list are
     * served first, so the order left by sort decides which positions receive quantity and which
     * get none once the amount runs out.
     */
    public PyObject distributeCommon$7(PyFrame frame, ThreadState ts) {
        frame.setline(66);
        frame.setline(67);
        frame.setlocal(2, frame.getlocal(0).__getattr__("kitItem").__getattr__("quantity")._mul(frame.getlocal(1)));
        frame.setline(68);
        PyObject iterator = frame.getlocal(0).__getattr__("positions").__iter__();

        while(true) {
            frame.setline(68);
            PyObject item = iterator.__iternext__();
            if (item == null) {
                break;
            }

            frame.setlocal(3, item);
            frame.setline(69);
            // Rounding to three decimals on each pass, before the check, keeps float leftovers of
            // the subtractions such as 0.0999999 from differing from 0.1 and lets the 0.001
            // threshold end the loop.
            frame.setlocal(2, frame.getglobal("round").__call__(ts, frame.getlocal(2), _11));
            frame.setline(70);
            // nothing left to distribute
            PyObject exhausted = frame.getlocal(2)._lt(_12);
            if (exhausted.__nonzero__()) {
                break;
            }

            frame.setline(72);
            if (frame.getglobal("isinstance").__call__(ts, frame.getlocal(3), frame.getglobal("KlPositionPart")).__nonzero__()) {
                frame.setline(73);
                // A part gets the smaller of what its parent still has and what is left; example:
                // with 2.0 left, restCount() 5 passes 2.0 to setQuantity, while restCount() 1.5
                // passes 1.5.
                frame.setlocal(4, frame.getglobal("min").__call__(ts, frame.getlocal(3).__getattr__("parent").__getattr__("restCount").__call__(ts), frame.getlocal(2)));
                frame.setline(74);
                frame.getlocal(3).__getattr__("setQuantity").__call__(ts, frame.getlocal(4));
                frame.setline(75);
                // The amount subtracted is the part's bquant read after setQuantity, not subCount
                // itself.
                frame.setlocal(2, frame.getlocal(2)._isub(frame.getlocal(3).__getattr__("bquant")));
                continue;
            }

            frame.setline(77);
            // Plain positions are not changed; their existing bquant only uses up part of the
            // amount. Example: quantity 2 and factor 1.5 give 3.0, and a plain position with
            // bquant 1 leaves 2.0 for those after it.
            frame.setlocal(2, frame.getlocal(2)._isub(frame.getlocal(3).__getattr__("bquant")));
        }

        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Builds a list of key functions in priority order and sorts positions by the tuple they
     * produce; tuples compare element by element, so a later key only matters among positions tied
     * on every earlier key. self goes into cell 1 so nested functions can read it.
     */
    public PyObject sort$8(PyFrame frame, ThreadState ts) {
        frame.to_cell(0, 1);
        frame.setline(94);
        frame.setline(96);
        // An empty list returns at once, which also keeps the positions[0] read below from raising
        // IndexError.
        if (frame.getderef(1).__getattr__("positions").__not__().__nonzero__()) {
            frame.setline(97);
            frame.f_lasti = -1;
            return Py.None;
        }

        frame.setline(99);
        PyList sortItems = new PyList(Py.EmptyObjects);
        frame.setderef(2, sortItems);
        frame.setline(102);
        // prevFract holds the first position's fract and is not updated in the loop, so the test
        // asks whether any later position differs from the first one.
        frame.setlocal(1, frame.getderef(1).__getattr__("positions").__getitem__(_8).__getattr__("source").__call__(ts).__getattr__("fract"));
        frame.setline(103);
        // range(1, len) skips index 0, the reference value; with a single position the loop body
        // never runs and no fract key is added.
        PyObject iterator = frame.getglobal("range").__call__(ts, _3, frame.getglobal("len").__call__(ts, frame.getderef(1).__getattr__("positions"))).__iter__();

        while(true) {
            frame.setline(103);
            PyObject index = iterator.__iternext__();
            if (index == null) {
                break;
            }

            frame.setlocal(2, index);
            frame.setline(104);
            PyObject differs = frame.getlocal(1)._ne(frame.getderef(1).__getattr__("positions").__getitem__(frame.getlocal(2)).__getattr__("source").__call__(ts).__getattr__("fract"));
            if (!differs.__nonzero__()) {
                continue;
            }

            // weighed and piece items are mixed: piece items go first
            frame.setline(105);
            PyObject append = frame.getderef(2).__getattr__("append");
            frame.setline(105);
            PyObject[] defaults = Py.EmptyObjects;
            // Key on fract: False sorts before True. The break after the warning means at most one
            // such key and one log entry per call.
            append.__call__(ts, new PyFunction(frame.f_globals, defaults, f$9));
            frame.setline(106);
            // The message template in _14 is formatted with the kit item's name.
            frame.getglobal("log").__getattr__("warn").__call__(ts, ((PyObject) _14)._mod(frame.getderef(1).__getattr__("kitItem").__getattr__("name")));
            break;
        }

        frame.setline(111);
        PyObject append = frame.getderef(2).__getattr__("append");
        frame.setline(111);
        PyObject[] defaults = Py.EmptyObjects;
        // This key is always present: False sorts before True, so positions that are not
        // KlPositionPart come ahead of parts on this level.
        append.__call__(ts, new PyFunction(frame.f_globals, defaults, f$10));
        frame.setline(114);
        // The discount key is added only when discRate is truthy and its getRateType() differs
        // from DiscountRateType.SUM; the check on discRate comes first, so getRateType is never
        // called on a falsy discRate.
        PyObject byDiscount = frame.getderef(1).__getattr__("discRate");
        if (byDiscount.__nonzero__()) {
            byDiscount = frame.getderef(1).__getattr__("discRate").__getattr__("getRateType").__call__(ts)._ne(frame.getglobal("DiscountRateType").__getattr__("SUM"));
        }

        if (byDiscount.__nonzero__()) {
            frame.setline(116);
            PyObject[] bases = new PyObject[]{frame.getglobal("object")};
            // PosMod is created anew on each call and stored in cell 0 so the discount function
            // can build instances of it.
            frame.setderef(0, Py.makeClass("PosMod", bases, PosMod$11));
            Arrays.fill(bases, null);
            frame.setline(119);
            frame.setline(119);
            defaults = Py.EmptyObjects;
            // f$13 lists its free variables as self then PosMod, so the closure passes cell 1
            // before cell 0; inside f$13 deref 0 is self and deref 1 is PosMod.
            PyObject[] closure = new PyObject[]{frame.getclosure(1), frame.getclosure(0)};
            frame.setlocal(3, new PyFunction(frame.f_globals, defaults, f$13, closure));
            frame.setline(120);
            frame.getderef(2).__getattr__("append").__call__(ts, frame.getlocal(3));
        }

        frame.setline(123);
        // With a discount rate the price key ascends, cheapest first; without one the negated
        // price puts the most expensive first.
        if (frame.getderef(1).__getattr__("discRate").__nonzero__()) {
            frame.setline(124);
            append = frame.getderef(2).__getattr__("append");
            frame.setline(124);
            defaults = Py.EmptyObjects;
            append.__call__(ts, new PyFunction(frame.f_globals, defaults, f$14));
        } else {
            frame.setline(126);
            append = frame.getderef(2).__getattr__("append");
            frame.setline(126);
            defaults = Py.EmptyObjects;
            append.__call__(ts, new PyFunction(frame.f_globals, defaults, f$15));
        }

        frame.setline(129);
        append = frame.getderef(2).__getattr__("append");
        frame.setline(129);
        defaults = Py.EmptyObjects;
        // uniqueKey() and then posnum break ties left by every earlier key.
        append.__call__(ts, new PyFunction(frame.f_globals, defaults, f$16));
        frame.setline(132);
        append = frame.getderef(2).__getattr__("append");
        frame.setline(132);
        defaults = Py.EmptyObjects;
        append.__call__(ts, new PyFunction(frame.f_globals, defaults, f$17));
        frame.setline(134);
        defaults = Py.EmptyObjects;
        PyObject[] closure = new PyObject[]{frame.getclosure(2)};
        // sortCriteria closes over the sortItems cell and is created after all keys were appended,
        // so each call sees the full list.
        frame.setlocal(4, new PyFunction(frame.f_globals, defaults, sortCriteria$18, null, closure));
        frame.setline(137);
        PyObject sorted = frame.getglobal("sorted");
        PyObject[] args = new PyObject[]{frame.getderef(1).__getattr__("positions"), frame.getlocal(4)};
        String[] keywords = new String[]{"key"};
        // sorted returns a new list, stable for fully equal keys, which replaces self.positions; a
        // list obtained from the attribute before the call keeps its old order.
        PyObject result = sorted.__call__(ts, args, keywords);
        frame.getderef(1).__setattr__("positions", result);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Each key function takes one position and calls source() on it to reach the value it
     * compares.
     */
    public PyObject f$9(PyFrame frame, ThreadState ts) {
        frame.setline(105);
        PyObject result = frame.getlocal(0).__getattr__("source").__call__(ts).__getattr__("fract");
        frame.f_lasti = -1;
        return result;
    }

    public PyObject f$10(PyFrame frame, ThreadState ts) {
        frame.setline(111);
        PyObject result = frame.getglobal("isinstance").__call__(ts, frame.getlocal(0), frame.getglobal("KlPositionPart"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * The class body defines only __init__; instances are passed as the second argument of
     * PositionObject in the discount key.
     */
    public PyObject PosMod$11(PyFrame frame, ThreadState ts) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setline(117);
        PyObject[] defaults = Py.EmptyObjects;
        frame.setlocal("__init__", new PyFunction(frame.f_globals, defaults, __init__$12, (PyObject) null));
        return frame.getf_locals();
    }

    /**
     * Passes the new PosMod object and 1.0 to pos.source().setQuantityForObject before the object
     * is used in the discount lookup.
     */
    public PyObject __init__$12(PyFrame frame, ThreadState ts) {
        frame.setline(118);
        frame.getlocal(1).__getattr__("source").__call__(ts).__getattr__("setQuantityForObject").__call__(ts, frame.getlocal(0), _15);
        frame.f_lasti = -1;
        return Py.None;
    }

    public PyObject f$13(PyFrame frame, ThreadState ts) {
        frame.setline(119);
        // Builds a PositionObject from the position's data and a fresh PosMod, asks
        // discRate.getAbsoluteValue with the kit's check, and rounds to 2 decimals; 1.234 and
        // 1.2349 both become 1.23 and tie, falling through to later keys. Smaller values sort
        // first.
        PyObject result = frame.getglobal("round").__call__(ts, frame.getderef(0).__getattr__("discRate").__getattr__("getAbsoluteValue").__call__(ts, frame.getglobal("PositionObject").__call__(ts, frame.getlocal(0).__getattr__("source").__call__(ts).__getattr__("pos").__getattr__("data"), frame.getderef(1).__call__(ts, frame.getlocal(0))), frame.getderef(0).__getattr__("check")), _16);
        frame.f_lasti = -1;
        return result;
    }

    public PyObject f$14(PyFrame frame, ThreadState ts) {
        frame.setline(124);
        // Reads the price entry of pos.data by subscript, so data lacking that key raises KeyError
        // during the sort.
        PyObject result = frame.getlocal(0).__getattr__("source").__call__(ts).__getattr__("pos").__getattr__("data").__getitem__(_17);
        frame.f_lasti = -1;
        return result;
    }

    public PyObject f$15(PyFrame frame, ThreadState ts) {
        frame.setline(126);
        // Negating the price reverses its order while the sort itself stays ascending.
        PyObject result = frame.getlocal(0).__getattr__("source").__call__(ts).__getattr__("pos").__getattr__("data").__getitem__(_17).__neg__();
        frame.f_lasti = -1;
        return result;
    }

    public PyObject f$16(PyFrame frame, ThreadState ts) {
        frame.setline(129);
        PyObject result = frame.getlocal(0).__getattr__("source").__call__(ts).__getattr__("uniqueKey").__call__(ts);
        frame.f_lasti = -1;
        return result;
    }

    public PyObject f$17(PyFrame frame, ThreadState ts) {
        frame.setline(132);
        PyObject result = frame.getlocal(0).__getattr__("source").__call__(ts).__getattr__("posnum");
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Takes one position and calls each key in sortItems on it in list order.
     */
    public PyObject sortCriteria$18(PyFrame frame, ThreadState ts) {
        // builds the sort key as a tuple of every criterion applied to the position
        frame.setline(135);
        PyObject tuple = frame.getglobal("tuple");
        PyObject values = new PyList();
        frame.setlocal(1, values.__getattr__("append"));
        frame.setline(135);
        PyObject iterator = frame.getderef(0).__iter__();

        while(true) {
            frame.setline(135);
            PyObject criterion = iterator.__iternext__();
            if (criterion == null) {
                frame.setline(135);
                // The temporary append binding is removed before the collected values are turned
                // into the tuple.
                frame.dellocal(1);
                PyObject result = tuple.__call__(ts, values);
                frame.f_lasti = -1;
                return result;
            }

            frame.setlocal(2, criterion);
            frame.setline(135);
            frame.getlocal(1).__call__(ts, frame.getlocal(2).__call__(ts, frame.getlocal(0)));
        }
    }

    /**
     * Fills the _18 template with hasCommon and the repr of the positions list.
     */
    public PyObject __repr__$19(PyFrame frame, ThreadState ts) {
        frame.setline(140);
        PyObject[] fields = new PyObject[]{frame.getlocal(0).__getattr__("hasCommon"), frame.getlocal(0).__getattr__("positions")};
        PyTuple tuple = new PyTuple(fields);
        Arrays.fill(fields, null);
        PyObject result = ((PyObject) _18)._mod(tuple);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Since every constant and PyCode is static, constructing another instance replaces them for
     * all users. Each Py.newCode records argument count, local names, function name and starting
     * source line; sort's code also names its cells PosMod, self and sortItems in the order deref
     * indices 0, 1 and 2 use.
     */
    public klkititem$py(String filename) {
        self = this;
        _9 = PyString.fromInterned("");
        _14 = PyUnicode.fromInterned("В части набора '%s' весовые и не весовые товары, приоритет у не весовых");
        _5 = PyString.fromInterned("");
        _7 = PyString.fromInterned("");
        _0 = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/kitlogic/klkititem.py");
        _10 = PyString.fromInterned("");
        _13 = PyString.fromInterned("");
        _1 = PyString.fromInterned("KitLogic");
        _6 = PyString.fromInterned("");
        _18 = PyString.fromInterned("KlKitItem(hasCommon=%s,positions=%s)");
        _17 = PyString.fromInterned("price");
        _2 = PyString.fromInterned("");
        _11 = Py.newInteger(3);
        _16 = Py.newInteger(2);
        _3 = Py.newInteger(1);
        _15 = Py.newFloat(1.0);
        _4 = Py.newFloat(0.0005);
        _8 = Py.newInteger(0);
        _12 = Py.newFloat(0.001);
        f$0 = Py.newCode(0, new String[0], filename, "<module>", 0, false, false, self, 0, (String[])null, (String[])null, 0, 4096);
        KlKitItem$1 = Py.newCode(0, new String[0], filename, "KlKitItem", 11, false, false, self, 1, (String[])null, (String[])null, 0, 4096);
        // The argument count 4 covers exactly the four names self, kitItem, discRate and check.
        String[] varnames = new String[]{"self", "kitItem", "discRate", "check"};
        __init__$2 = Py.newCode(4, varnames, filename, "__init__", 16, false, false, self, 2, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"self", "pos"};
        append$3 = Py.newCode(2, varnames, filename, "append", 24, false, false, self, 3, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"self", "pos"};
        remove$4 = Py.newCode(2, varnames, filename, "remove", 32, false, false, self, 4, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"self", "common", "result", "pos"};
        uniqueCount$5 = Py.newCode(2, varnames, filename, "uniqueCount", 38, false, false, self, 5, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"self", "result", "pos"};
        count$6 = Py.newCode(1, varnames, filename, "count", 53, false, false, self, 6, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"self", "factor", "idealCount", "pos", "subCount"};
        distributeCommon$7 = Py.newCode(2, varnames, filename, "distributeCommon", 62, false, false, self, 7, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"self", "prevFract", "", "item", "sortCriteria", "PosMod", "sortItems"};
        // The cell list here fixes which deref index each nested function and sortCriteria reads.
        sort$8 = Py.newCode(1, varnames, filename, "sort", 79, false, false, self, 8, new String[]{"PosMod", "self", "sortItems"}, (String[])null, 2, 4097);
        varnames = new String[]{"pos"};
        f$9 = Py.newCode(1, varnames, filename, "<lambda>", 105, false, false, self, 9, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"pos"};
        f$10 = Py.newCode(1, varnames, filename, "<lambda>", 111, false, false, self, 10, (String[])null, (String[])null, 0, 4097);
        PosMod$11 = Py.newCode(0, new String[0], filename, "PosMod", 116, false, false, self, 11, (String[])null, (String[])null, 0, 4096);
        varnames = new String[]{"self", "pos"};
        __init__$12 = Py.newCode(2, varnames, filename, "__init__", 117, false, false, self, 12, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"pos"};
        // The free variables self and PosMod must match the order of the closure array built in
        // sort.
        f$13 = Py.newCode(1, varnames, filename, "<lambda>", 119, false, false, self, 13, (String[])null, new String[]{"self", "PosMod"}, 0, 4097);
        varnames = new String[]{"pos"};
        f$14 = Py.newCode(1, varnames, filename, "<lambda>", 124, false, false, self, 14, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"pos"};
        f$15 = Py.newCode(1, varnames, filename, "<lambda>", 126, false, false, self, 15, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"pos"};
        f$16 = Py.newCode(1, varnames, filename, "<lambda>", 129, false, false, self, 16, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"pos"};
        f$17 = Py.newCode(1, varnames, filename, "<lambda>", 132, false, false, self, 17, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"pos", "_[135_26]", "item"};
        // sortItems is the only free variable, supplied by the one-element closure in sort.
        sortCriteria$18 = Py.newCode(1, varnames, filename, "sortCriteria", 134, false, false, self, 18, (String[])null, new String[]{"sortItems"}, 0, 4097);
        varnames = new String[]{"self"};
        __repr__$19 = Py.newCode(1, varnames, filename, "__repr__", 139, false, false, self, 19, (String[])null, (String[])null, 0, 4097);
    }

    public PyCode getMain() {
        return f$0;
    }

    public static void main(String[] args) throws Exception {
        // Runs the module body as a program with the given arguments.
        Py.runMain(CodeLoader.createSimpleBootstrap(new klkititem$py("sybenix/kitlogic/klkititem$py").getMain()), args);
    }

    public static CodeBootstrap getCodeBootstrap() {
        // Builds instances through the String filename constructor found by reflection.
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(klkititem$py.class);
    }

    /**
     * Maps the index stored in each PyCode back to its method; any other index returns null.
     */
    public PyObject call_function(int index, PyFrame frame, ThreadState ts) {
        switch (index) {
            case 0:
                return this.f$0(frame, ts);
            case 1:
                return this.KlKitItem$1(frame, ts);
            case 2:
                return this.__init__$2(frame, ts);
            case 3:
                return this.append$3(frame, ts);
            case 4:
                return this.remove$4(frame, ts);
            case 5:
                return this.uniqueCount$5(frame, ts);
            case 6:
                return this.count$6(frame, ts);
            case 7:
                return this.distributeCommon$7(frame, ts);
            case 8:
                return this.sort$8(frame, ts);
            case 9:
                return this.f$9(frame, ts);
            case 10:
                return this.f$10(frame, ts);
            case 11:
                return this.PosMod$11(frame, ts);
            case 12:
                return this.__init__$12(frame, ts);
            case 13:
                return this.f$13(frame, ts);
            case 14:
                return this.f$14(frame, ts);
            case 15:
                return this.f$15(frame, ts);
            case 16:
                return this.f$16(frame, ts);
            case 17:
                return this.f$17(frame, ts);
            case 18:
                return this.sortCriteria$18(frame, ts);
            case 19:
                return this.__repr__$19(frame, ts);
            default:
                return null;
        }
    }
}

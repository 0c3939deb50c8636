/*
 * Builds three Python classes through Jython's function-table mechanism: a position holding a
 * roster item, a numeric quantity and a link slot; an item holding a list of positions plus two
 * further attributes; and an entry holding a list of items. The constructor fills the static
 * constants and code objects, and getMain hands the module body f$0 to the runtime. The runtime
 * then calls back into call_function with a code object's index to run a class body or method.
 * Iteration nests: an entry yields its items, an item yields its positions, and the entry's
 * positions generator chains both levels.
 */
package sybenix;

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
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyRunnableBootstrap;
import org.python.core.PyString;
import org.python.core.PyTuple;
import org.python.core.ThreadState;

@APIVersion(32)
@MTime(1749642840000L)
public class kitentry$py extends PyFunctionTable implements PyRunnable {
    /**
     * Static, so each construction overwrites it and every other static below; the last instance
     * built is the table all code objects point to.
     */
    static kitentry$py self;
    /**
     * Code objects for the module body, class bodies, methods and lambdas, listed in the same
     * order as the indices given to Py.newCode.
     */
    static PyCode f$0;
    static PyCode KitEntryPosition$1;
    static PyCode __init__$2;
    static PyCode __repr__$3;
    static PyCode KitEntryItem$4;
    static PyCode __init__$5;
    static PyCode __iter__$6;
    static PyCode addPosition$7;
    static PyCode quantity$8;
    static PyCode f$9;
    static PyCode f$10;
    static PyCode __repr__$11;
    static PyCode KitEntry$12;
    static PyCode __init__$13;
    static PyCode __iter__$14;
    static PyCode addItem$15;
    static PyCode __repr__$16;
    static PyCode positions$17;
    /**
     * Docstrings, repr format strings and numeric constants shared by the class bodies and
     * methods; they are set once per construction and never changed afterwards.
     */
    static PyString __file__;
    static PyString moduleDoc;
    static PyString positionDoc;
    /**
     * Default quantity used both as the class-level fallback and as the __init__ default for a
     * position.
     */
    static PyFloat defaultQuantity;
    static PyString positionReprFormat;
    static PyString itemDoc;
    static PyString addPositionDoc;
    static PyString quantityDoc;
    /**
     * Returned by quantity when an item has no positions, because reduce over an empty sequence
     * with no initial value would raise.
     */
    static PyFloat zeroQuantity;
    static PyString itemReprFormat;
    static PyString entryDoc;
    static PyString entryReprFormat;

    /**
     * filePath becomes the filename of every code object, so tracebacks from these methods report
     * it; main passes a fixed module path.
     */
    public kitentry$py(String filePath) {
        self = this;
        __file__ = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/kitentry.py");
        entryDoc = PyString.fromInterned("\n    KitEntry is the real KitObject which present in Check\n    ");
        positionReprFormat = PyString.fromInterned("KitEntryPosition(rosterItem=%s, quantity=%f)");
        quantityDoc = PyString.fromInterned("");
        itemDoc = PyString.fromInterned("");
        itemReprFormat = PyString.fromInterned("KitEntryItem(positions=%s)");
        positionDoc = PyString.fromInterned("");
        entryReprFormat = PyString.fromInterned("KitEntry(items=%s)");
        defaultQuantity = Py.newFloat(1.0);
        addPositionDoc = PyString.fromInterned("");
        moduleDoc = PyString.fromInterned("");
        zeroQuantity = Py.newFloat(0.0);
        // The ninth argument of each Py.newCode is the index call_function switches on, so
        // reordering these calls or the switch cases would run the wrong body. The string arrays
        // name the locals in slot order, which the method bodies rely on through getlocal with
        // numeric slots.
        f$0 = Py.newCode(0, new String[]{}, filePath, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
        KitEntryPosition$1 = Py.newCode(0, new String[]{}, filePath, "KitEntryPosition", 8, false, false, self, 1, null, null, 0, 4096);
        __init__$2 = Py.newCode(4, new String[]{"self", "rosterItem", "quantity", "kitEntryItem"}, filePath, "__init__", 16, false, false, self, 2, null, null, 0, 4097);
        __repr__$3 = Py.newCode(1, new String[]{"self"}, filePath, "__repr__", 21, false, false, self, 3, null, null, 0, 4097);
        KitEntryItem$4 = Py.newCode(0, new String[]{}, filePath, "KitEntryItem", 24, false, false, self, 4, null, null, 0, 4096);
        __init__$5 = Py.newCode(4, new String[]{"self", "positions", "kitItem", "discountRate"}, filePath, "__init__", 32, false, false, self, 5, null, null, 0, 4097);
        __iter__$6 = Py.newCode(1, new String[]{"self", "position"}, filePath, "__iter__", 40, false, false, self, 6, null, null, 0, 4129);
        addPosition$7 = Py.newCode(2, new String[]{"self", "position"}, filePath, "addPosition", 44, false, false, self, 7, null, null, 0, 4097);
        quantity$8 = Py.newCode(1, new String[]{"self"}, filePath, "quantity", 51, false, false, self, 8, null, null, 0, 4097);
        f$9 = Py.newCode(2, new String[]{"", ""}, filePath, "<lambda>", 56, false, false, self, 9, null, null, 0, 4097);
        f$10 = Py.newCode(1, new String[]{""}, filePath, "<lambda>", 56, false, false, self, 10, null, null, 0, 4097);
        __repr__$11 = Py.newCode(1, new String[]{"self"}, filePath, "__repr__", 60, false, false, self, 11, null, null, 0, 4097);
        KitEntry$12 = Py.newCode(0, new String[]{}, filePath, "KitEntry", 63, false, false, self, 12, null, null, 0, 4096);
        __init__$13 = Py.newCode(2, new String[]{"self", "items"}, filePath, "__init__", 69, false, false, self, 13, null, null, 0, 4097);
        __iter__$14 = Py.newCode(1, new String[]{"self", "item"}, filePath, "__iter__", 75, false, false, self, 14, null, null, 0, 4129);
        addItem$15 = Py.newCode(2, new String[]{"self", "item"}, filePath, "addItem", 79, false, false, self, 15, null, null, 0, 4097);
        __repr__$16 = Py.newCode(1, new String[]{"self"}, filePath, "__repr__", 83, false, false, self, 16, null, null, 0, 4097);
        positions$17 = Py.newCode(1, new String[]{"self", "item", "pos"}, filePath, "positions", 86, false, false, self, 17, null, null, 0, 4129);
    }

    @Override
    public PyCode getMain() {
        return f$0;
    }

    @Override
    public PyObject call_function(int funcIndex, PyFrame frame, ThreadState ts) {
        // Dispatches by the index stored in the code object; for example, calling an item's
        // quantity reaches case 8, which runs quantity$8 with the frame the runtime built.
        switch (funcIndex) {
            case 0:
                return f$0(frame, ts);
            case 1:
                return KitEntryPosition$1(frame, ts);
            case 2:
                return __init__$2(frame, ts);
            case 3:
                return __repr__$3(frame, ts);
            case 4:
                return KitEntryItem$4(frame, ts);
            case 5:
                return __init__$5(frame, ts);
            case 6:
                return __iter__$6(frame, ts);
            case 7:
                return addPosition$7(frame, ts);
            case 8:
                return quantity$8(frame, ts);
            case 9:
                return f$9(frame, ts);
            case 10:
                return f$10(frame, ts);
            case 11:
                return __repr__$11(frame, ts);
            case 12:
                return KitEntry$12(frame, ts);
            case 13:
                return __init__$13(frame, ts);
            case 14:
                return __iter__$14(frame, ts);
            case 15:
                return addItem$15(frame, ts);
            case 16:
                return __repr__$16(frame, ts);
            case 17:
                return positions$17(frame, ts);
            // No code object is created with an index outside the listed cases, so null is
            // returned only for an index that no code object here carries.
            default:
                return null;
        }
    }

    /**
     * Runs the module body as a script: the bootstrap wraps f$0 and Py.runMain executes it with
     * the command-line arguments.
     */
    public static void main(String[] args) throws Exception {
        Py.runMain(CodeLoader.createSimpleBootstrap(new kitentry$py("sybenix/kitentry$py").getMain()), args);
    }

    /**
     * Lets the runtime load the module by reflection, which needs the single String constructor
     * above to exist.
     */
    public static CodeBootstrap getCodeBootstrap() {
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(kitentry$py.class);
    }

    /**
     * Module body: sets the module docstring and then creates the three classes in order, each
     * with object as its only base and its class body code object as the builder.
     */
    public PyObject f$0(PyFrame frame, ThreadState ts) {
        frame.setglobal("__doc__", moduleDoc);
        frame.setline(6);
        frame.setline(8);
        // Py.makeClass runs the class body code (KitEntryPosition$1) to collect the class
        // namespace, then builds the class from it and binds it as a module-level name.
        frame.setlocal("KitEntryPosition", Py.makeClass("KitEntryPosition", new PyObject[]{frame.getname("object")}, KitEntryPosition$1));
        frame.setline(24);
        frame.setlocal("KitEntryItem", Py.makeClass("KitEntryItem", new PyObject[]{frame.getname("object")}, KitEntryItem$4));
        frame.setline(63);
        frame.setlocal("KitEntry", Py.makeClass("KitEntry", new PyObject[]{frame.getname("object")}, KitEntry$12));
        // Setting f_lasti to -1 marks the frame as finished; the same step ends every method below
        // before it returns.
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Class body for the position class: defines class-level fallbacks (rosterItem None, quantity
     * 1.0, kitEntryItem None) that instances see until __init__ sets their own attributes, then
     * installs __init__ and __repr__.
     */
    public PyObject KitEntryPosition$1(PyFrame frame, ThreadState ts) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", kitentry$py.positionDoc);
        frame.setline(11);
        frame.setline(12);
        frame.setlocal("rosterItem", frame.getname("None"));
        frame.setline(13);
        frame.setlocal("quantity", kitentry$py.defaultQuantity);
        frame.setline(14);
        frame.setlocal("kitEntryItem", frame.getname("None"));
        frame.setline(16);
        // Defaults are evaluated once, here, when the class is created; they line up with the last
        // three parameters, so KitEntryPosition(x) gets quantity 1.0 and kitEntryItem None.
        PyObject[] defaultArgs = new PyObject[]{frame.getname("None"), kitentry$py.defaultQuantity, frame.getname("None")};
        PyFunction func = new PyFunction(frame.f_globals, defaultArgs, __init__$2, (PyObject) null);
        frame.setlocal("__init__", func);
        frame.setline(21);
        defaultArgs = Py.EmptyObjects;
        func = new PyFunction(frame.f_globals, defaultArgs, __repr__$3, (PyObject) null);
        frame.setlocal("__repr__", func);
        return frame.getf_locals();
    }

    /**
     * Copies the three arguments from local slots 1 to 3 onto the instance in slot 0, without any
     * checks, so None or any other value is stored as given.
     */
    public PyObject __init__$2(PyFrame frame, ThreadState ts) {
        frame.setline(17);
        PyObject value = frame.getlocal(1);
        frame.getlocal(0).__setattr__("rosterItem", value);
        value = null;
        frame.setline(18);
        value = frame.getlocal(2);
        frame.getlocal(0).__setattr__("quantity", value);
        value = null;
        frame.setline(19);
        value = frame.getlocal(3);
        frame.getlocal(0).__setattr__("kitEntryItem", value);
        value = null;
        frame.f_lasti = -1;
        return Py.None;
    }

    public PyObject __repr__$3(PyFrame frame, ThreadState ts) {
        frame.setline(22);
        // Formats with %s and %f, so a position with rosterItem "A" and quantity 2 renders as
        // KitEntryPosition(rosterItem=A, quantity=2.000000); a quantity that is not a number makes
        // %f raise.
        PyObject result = kitentry$py.positionReprFormat._mod(new PyTuple(new PyObject[]{frame.getlocal(0).__getattr__("rosterItem"), frame.getlocal(0).__getattr__("quantity")}));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Class body for the item class: class-level fallbacks positions (an empty list on the class),
     * kitItem None and discountRate None, followed by five methods.
     */
    public PyObject KitEntryItem$4(PyFrame frame, ThreadState ts) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", kitentry$py.itemDoc);
        frame.setline(27);
        frame.setline(28);
        // This list belongs to the class itself; __init__ always replaces it with an instance
        // attribute, so instances do not append to it.
        frame.setlocal("positions", new PyList(Py.EmptyObjects));
        frame.setline(29);
        frame.setlocal("kitItem", frame.getname("None"));
        frame.setline(30);
        frame.setlocal("discountRate", frame.getname("None"));
        frame.setline(32);
        // The default positions list is created once, but it is empty and therefore false, so
        // __init__ never stores it and each item gets a new list.
        PyObject[] defaultArgs = new PyObject[]{new PyList(Py.EmptyObjects), frame.getname("None"), frame.getname("None")};
        PyFunction func = new PyFunction(frame.f_globals, defaultArgs, __init__$5, (PyObject) null);
        frame.setlocal("__init__", func);
        frame.setline(40);
        defaultArgs = Py.EmptyObjects;
        func = new PyFunction(frame.f_globals, defaultArgs, __iter__$6, (PyObject) null);
        frame.setlocal("__iter__", func);
        frame.setline(44);
        defaultArgs = Py.EmptyObjects;
        func = new PyFunction(frame.f_globals, defaultArgs, addPosition$7, kitentry$py.addPositionDoc);
        frame.setlocal("addPosition", func);
        frame.setline(51);
        defaultArgs = Py.EmptyObjects;
        func = new PyFunction(frame.f_globals, defaultArgs, quantity$8, kitentry$py.quantityDoc);
        frame.setlocal("quantity", func);
        frame.setline(60);
        defaultArgs = Py.EmptyObjects;
        func = new PyFunction(frame.f_globals, defaultArgs, __repr__$11, (PyObject) null);
        frame.setlocal("__repr__", func);
        return frame.getf_locals();
    }

    /**
     * Stores the positions argument only when it is true; an empty list, None or an omitted
     * argument all lead to a fresh empty list. A non-empty list is stored as the same object, so
     * later appends through addPosition show up in the caller's list too.
     */
    public PyObject __init__$5(PyFrame frame, ThreadState ts) {
        frame.setline(33);
        if (frame.getlocal(1).__nonzero__()) {
            frame.setline(34);
            PyObject positions = frame.getlocal(1);
            frame.getlocal(0).__setattr__("positions", positions);
            positions = null;
        } else {
            frame.setline(36);
            PyObject emptyPositions = new PyList(Py.EmptyObjects);
            frame.getlocal(0).__setattr__("positions", emptyPositions);
            emptyPositions = null;
        }

        frame.setline(37);
        PyObject value = frame.getlocal(2);
        frame.getlocal(0).__setattr__("kitItem", value);
        value = null;
        frame.setline(38);
        value = frame.getlocal(3);
        frame.getlocal(0).__setattr__("discountRate", value);
        value = null;
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Generator for iterating an item: each resumption yields the next element of self.positions,
     * and once the list is exhausted the generator finishes by returning None with f_lasti reset.
     */
    public PyObject __iter__$6(PyFrame frame, ThreadState ts) {
        PyObject positionIter;
        if (frame.f_lasti == 1) {
            // resuming after a yield: restore the iterator and honour a thrown exception
            positionIter = (PyObject) frame.f_savedlocals[3];
            Object input = frame.getGeneratorInput();
            if (input instanceof PyException) {
                throw (PyException) input;
            }
        } else {
            frame.setline(41);
            // The iterator is created only on the first call, so iteration follows the list object
            // held by positions at that moment.
            positionIter = frame.getlocal(0).__getattr__("positions").__iter__();
        }

        frame.setline(41);
        PyObject position;
        if ((position = positionIter.__iternext__()) == null) {
            frame.f_lasti = -1;
            return Py.None;
        }

        // Stores the current position in local slot 1 so that getlocal below, and any frame
        // inspection, sees it.
        frame.setlocal(1, position);

        frame.setline(42);
        frame.setline(42);
        PyObject result = frame.getlocal(1);
        // f_lasti 1 marks a suspended yield; the next resumption takes the branch at the top of
        // this method instead of restarting.
        frame.f_lasti = 1;
        // Slot 3 holds the iterator that the resume branch reads back; the current position is
        // kept in slot 4.
        frame.f_savedlocals = new Object[]{null, null, null, positionIter, position};
        return result;
    }

    /**
     * Appends to self.positions only when the argument is true, so None is silently skipped; the
     * position's own attributes are left unchanged.
     */
    public PyObject addPosition$7(PyFrame frame, ThreadState ts) {
        frame.setline(47);
        frame.setline(48);
        if (frame.getlocal(1).__nonzero__()) {
            frame.setline(49);
            frame.getlocal(0).__getattr__("positions").__getattr__("append").__call__(ts, frame.getlocal(1));
        }

        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Sums the quantity attributes of all positions. For positions with quantities 1.0 and 2.5,
     * map produces [1.0, 2.5] and reduce adds them to 3.5.
     */
    public PyObject quantity$8(PyFrame frame, ThreadState ts) {
        frame.setline(54);
        frame.setline(55);
        // An empty positions list takes the else branch and yields 0.0, avoiding reduce on an
        // empty sequence.
        if (frame.getlocal(0).__getattr__("positions").__nonzero__()) {
            frame.setline(56);
            // reduce and map are looked up as module globals at call time, falling back to
            // builtins; f$9 is the adding lambda and f$10 the quantity-extracting lambda. With a
            // single position reduce returns its quantity unchanged without calling f$9.
            PyObject total = frame.getglobal("reduce").__call__(ts, new PyFunction(frame.f_globals, Py.EmptyObjects, f$9), frame.getglobal("map").__call__(ts, new PyFunction(frame.f_globals, Py.EmptyObjects, f$10), frame.getlocal(0).__getattr__("positions")));
            frame.f_lasti = -1;
            return total;
        } else {
            frame.setline(58);
            PyFloat zero = kitentry$py.zeroQuantity;
            frame.f_lasti = -1;
            return zero;
        }
    }

    /**
     * Two-argument lambda used by reduce: returns the + of the running total and the next
     * quantity, so mixed int and float quantities follow Python's numeric addition rules.
     */
    public PyObject f$9(PyFrame frame, ThreadState ts) {
        frame.setline(56);
        PyObject sum = frame.getlocal(0)._add(frame.getlocal(1));
        frame.f_lasti = -1;
        return sum;
    }

    /**
     * One-argument lambda used by map: reads the quantity attribute of a position, raising
     * AttributeError for an element that has none.
     */
    public PyObject f$10(PyFrame frame, ThreadState ts) {
        frame.setline(56);
        PyObject quantity = frame.getlocal(0).__getattr__("quantity");
        frame.f_lasti = -1;
        return quantity;
    }

    public PyObject __repr__$11(PyFrame frame, ThreadState ts) {
        frame.setline(61);
        // The positions list is the direct % operand, not a tuple, so the whole list fills the
        // single %s, e.g. KitEntryItem(positions=[KitEntryPosition(rosterItem=A,
        // quantity=1.000000)]).
        PyObject result = kitentry$py.itemReprFormat._mod(frame.getlocal(0).__getattr__("positions"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Class body for the entry class: a class-level empty items list, then __init__, __iter__,
     * addItem, __repr__ and the positions generator.
     */
    public PyObject KitEntry$12(PyFrame frame, ThreadState ts) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", kitentry$py.entryDoc);
        frame.setline(66);
        frame.setline(67);
        frame.setlocal("items", new PyList(Py.EmptyObjects));
        frame.setline(69);
        // As with the item class, this default list is empty and therefore false, so __init__
        // replaces it with a new list instead of sharing it.
        PyObject[] defaultArgs = new PyObject[]{new PyList(Py.EmptyObjects)};
        PyFunction func = new PyFunction(frame.f_globals, defaultArgs, __init__$13, (PyObject) null);
        frame.setlocal("__init__", func);
        frame.setline(75);
        defaultArgs = Py.EmptyObjects;
        func = new PyFunction(frame.f_globals, defaultArgs, __iter__$14, (PyObject) null);
        frame.setlocal("__iter__", func);
        frame.setline(79);
        defaultArgs = Py.EmptyObjects;
        func = new PyFunction(frame.f_globals, defaultArgs, addItem$15, (PyObject) null);
        frame.setlocal("addItem", func);
        frame.setline(83);
        defaultArgs = Py.EmptyObjects;
        func = new PyFunction(frame.f_globals, defaultArgs, __repr__$16, (PyObject) null);
        frame.setlocal("__repr__", func);
        frame.setline(86);
        defaultArgs = Py.EmptyObjects;
        func = new PyFunction(frame.f_globals, defaultArgs, positions$17, (PyObject) null);
        frame.setlocal("positions", func);
        return frame.getf_locals();
    }

    /**
     * Keeps a true items argument as the same object and otherwise creates a new empty list, so
     * omitted, None and empty arguments all give an empty item list.
     */
    public PyObject __init__$13(PyFrame frame, ThreadState ts) {
        frame.setline(70);
        if (frame.getlocal(1).__nonzero__()) {
            frame.setline(71);
            PyObject items = frame.getlocal(1);
            frame.getlocal(0).__setattr__("items", items);
            items = null;
        } else {
            frame.setline(73);
            PyObject emptyItems = new PyList(Py.EmptyObjects);
            frame.getlocal(0).__setattr__("items", emptyItems);
            emptyItems = null;
        }

        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Generator over self.items with the same suspend-and-resume scheme as the item iterator: slot
     * 3 keeps the list iterator between yields.
     */
    public PyObject __iter__$14(PyFrame frame, ThreadState ts) {
        PyObject itemIter;
        if (frame.f_lasti == 1) {
            // resuming after a yield: restore the iterator and honour a thrown exception
            itemIter = (PyObject) frame.f_savedlocals[3];
            Object input = frame.getGeneratorInput();
            if (input instanceof PyException) {
                throw (PyException) input;
            }
        } else {
            frame.setline(76);
            itemIter = frame.getlocal(0).__getattr__("items").__iter__();
        }

        frame.setline(76);
        PyObject item;
        // Exhaustion ends the generator; items added to the list before this point are still
        // reached because the list iterator reads the live list.
        if ((item = itemIter.__iternext__()) == null) {
            frame.f_lasti = -1;
            return Py.None;
        }

        frame.setlocal(1, item);

        frame.setline(77);
        frame.setline(77);
        PyObject result = frame.getlocal(1);
        frame.f_lasti = 1;
        // The iterator is saved for the resume branch; the yielded item is kept alongside it in
        // the next slot.
        frame.f_savedlocals = new Object[]{null, null, null, itemIter, item};
        return result;
    }

    /**
     * Appends only a true argument to self.items, so None is ignored.
     */
    public PyObject addItem$15(PyFrame frame, ThreadState ts) {
        frame.setline(80);
        if (frame.getlocal(1).__nonzero__()) {
            frame.setline(81);
            frame.getlocal(0).__getattr__("items").__getattr__("append").__call__(ts, frame.getlocal(1));
        }

        frame.f_lasti = -1;
        return Py.None;
    }

    public PyObject __repr__$16(PyFrame frame, ThreadState ts) {
        frame.setline(84);
        // Like the item repr, the list is the sole % operand, giving KitEntry(items=[...]) with
        // each item shown through its own repr.
        PyObject result = kitentry$py.entryReprFormat._mod(frame.getlocal(0).__getattr__("items"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Flattens the entry into positions: for each item it iterates the item itself (so an item's
     * __iter__ supplies its positions) and yields each one. Items [a, b] and [c] yield a, b, c; an
     * item with no positions contributes nothing and the loop moves on.
     */
    public PyObject positions$17(PyFrame frame, ThreadState ts) {
        PyObject itemIter;
        PyObject item = null;
        PyObject posIter = null;
        // True when the outer item iterator must be advanced before the inner one can be read; a
        // fresh start needs an item first, a resumption continues the saved inner iterator.
        boolean needNextItem;
        if (frame.f_lasti == 1) {
            // resuming after a yield: restore both iterators and honour a thrown exception
            Object[] saved = frame.f_savedlocals;
            itemIter = (PyObject) saved[3];
            item = (PyObject) saved[4];
            posIter = (PyObject) saved[5];
            Object input = frame.getGeneratorInput();
            if (input instanceof PyException) {
                throw (PyException) input;
            }
            // Resuming continues the same item's position iterator, so positions are not skipped
            // or repeated across yields.
            needNextItem = false;
        } else {
            frame.setline(87);
            itemIter = frame.getlocal(0).__getattr__("items").__iter__();
            needNextItem = true;
        }

        PyObject pos;
        // Advances to the next item whenever the current one runs out, and leaves only when a
        // position is found or items are exhausted.
        while (true) {
            if (needNextItem) {
                frame.setline(87);
                if ((item = itemIter.__iternext__()) == null) {
                    frame.f_lasti = -1;
                    return Py.None;
                }

                frame.setlocal(1, item);

                frame.setline(88);
                // Calls __iter__ on the item rather than reading a positions attribute, so any
                // iterable element in items works here.
                posIter = frame.getlocal(1).__iter__();
                needNextItem = false;
            }

            frame.setline(88);
            // A non-null position ends the search; null means this item is exhausted, so the flag
            // below requests the next item.
            if ((pos = posIter.__iternext__()) != null) {
                break;
            }
            needNextItem = true;
        }

        frame.setlocal(2, pos);

        frame.setline(89);
        frame.setline(89);
        PyObject result = frame.getlocal(2);
        frame.f_lasti = 1;
        // Slots 3 to 5 hold the outer iterator, current item and inner iterator that the resume
        // branch reads back; losing any of them would restart or derail the walk.
        frame.f_savedlocals = new Object[]{null, null, null, itemIter, item, posIter, pos};
        return result;
    }
}

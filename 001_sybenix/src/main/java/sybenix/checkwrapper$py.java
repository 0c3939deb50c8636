/*
 * Wraps a check, held as a dictionary, in a Jython module that defines the class CheckWrapper,
 * which reads and edits the check's goodsitems list. checkwrapper$py stores every function body as
 * an instance method, and the Python runtime reaches them through call_function by the index given
 * to each PyCode built in the constructor. The module body imports CheckObject, PositionObject,
 * RosterFactory, copy and logging, creates the module logger, and then builds the class. The
 * wrapper keeps the caller's dictionary by reference, so addPosition, removePosition and
 * branchPosition change the check that was passed in, and later reads see those edits.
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
 * Function table for the module; each method below runs inside a PyFrame whose local slots follow
 * the varNames order given to its PyCode in the constructor.
 */
@APIVersion(32)
@MTime(1749642840000L)
public class checkwrapper$py extends PyFunctionTable implements PyRunnable {
    /**
     * Points at the most recently constructed table, which every PyCode is bound to as its
     * function table.
     */
    static checkwrapper$py self;
    /**
     * The string and integer constants are static and only assigned in the constructor, so any
     * function body reading them depends on a constructor having run first.
     */
    static PyString removePositionsFormat;
    static PyString maxvalFormat;
    static PyString moduleDoc;
    static PyString removePositionDoc;
    static PyString getNextPositionNumberDoc;
    static PyString getObjectsDoc;
    static PyString classDoc;
    static PyString initDoc;
    /**
     * Dictionary keys read from the check and from its position entries: sumn, goodsitems, posnum,
     * bquant, cquant and stornoitems.
     */
    static PyString sumnKey;
    static PyString goodsItemsKey;
    static PyString sourcePath;
    static PyString posnumKey;
    static PyString bquantKey;
    static PyString nextPositionDebugMsg;
    static PyString cquantKey;
    static PyString stornoItemsKey;
    static PyString addPositionDoc;
    static PyString getGoodsListDoc;
    static PyString loggerName;
    static PyInteger one;
    static PyString createObjectsDoc;
    static PyInteger zero;
    /**
     * One code object per function body; the number after the dollar sign is the index
     * call_function switches on.
     */
    static PyCode f$0;
    static PyCode CheckWrapper$1;
    static PyCode __init__$2;
    static PyCode getObjects$3;
    static PyCode createObjects$4;
    static PyCode createKit$5;
    static PyCode getNextPositionNumber$6;
    static PyCode f$7;
    static PyCode removePosition$8;
    static PyCode f$9;
    static PyCode addPosition$10;
    static PyCode getPositionByNumber$11;
    static PyCode f$12;
    static PyCode branchPosition$13;
    static PyCode getGoodsList$14;

    /**
     * Module body: it binds the imported names and the logger as module globals, which the methods
     * later fetch with getglobal, and then binds the class.
     */
    public PyObject f$0(PyFrame frame, ThreadState ts) {
        frame.setglobal("__doc__", moduleDoc);
        frame.setline(6);
        PyString docString = moduleDoc;
        frame.setline(7);
        String[] names = new String[]{"CheckObject", "PositionObject"};
        PyObject[] imported = imp.importFrom("objectdiscount", names, frame, -1);
        frame.setlocal("CheckObject", imported[0]);
        frame.setlocal("PositionObject", imported[1]);
        frame.setline(8);
        names = new String[]{"RosterFactory"};
        frame.setlocal("RosterFactory", imp.importFrom("roster", names, frame, -1)[0]);
        frame.setline(9);
        frame.setlocal("copy", imp.importOne("copy", frame, -1));
        frame.setline(12);
        frame.setlocal("logging", imp.importOne("logging", frame, -1));
        frame.setline(13);
        // The logger is named CheckWrapper and is shared by all instances through the module
        // global log.
        frame.setlocal("log", frame.getname("logging").__getattr__("getLogger").__call__(ts, loggerName));
        frame.setline(15);
        PyObject[] bases = new PyObject[]{frame.getname("object")};
        // makeClass runs CheckWrapper$1 to fill the class namespace and uses the returned locals
        // as the class dictionary.
        frame.setlocal("CheckWrapper", Py.makeClass("CheckWrapper", bases, CheckWrapper$1));
        // Clears the temporary bases array once the class exists.
        Arrays.fill(bases, null);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Class body: each def becomes a PyFunction stored in the frame locals, and that locals
     * mapping is returned as the class namespace.
     */
    public PyObject CheckWrapper$1(PyFrame frame, ThreadState ts) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", classDoc);
        frame.setline(19);
        PyString docString = classDoc;
        frame.setline(20);
        // Gives __init__ a default of None for check, so a wrapper can be built with no check, but
        // every other method then fails when it indexes None.
        PyObject[] defaults = new PyObject[]{frame.getname("None")};
        frame.setlocal("__init__", new PyFunction(frame.f_globals, defaults, __init__$2, initDoc));
        frame.setline(26);
        defaults = Py.EmptyObjects;
        frame.setlocal("getObjects", new PyFunction(frame.f_globals, defaults, getObjects$3, getObjectsDoc));
        frame.setline(32);
        defaults = Py.EmptyObjects;
        frame.setlocal("createObjects", new PyFunction(frame.f_globals, defaults, createObjects$4, createObjectsDoc));
        frame.setline(55);
        defaults = Py.EmptyObjects;
        frame.setlocal("createKit", new PyFunction(frame.f_globals, defaults, createKit$5, (PyObject) null));
        frame.setline(60);
        defaults = Py.EmptyObjects;
        frame.setlocal("getNextPositionNumber",
                new PyFunction(frame.f_globals, defaults, getNextPositionNumber$6, getNextPositionNumberDoc));
        frame.setline(72);
        defaults = Py.EmptyObjects;
        frame.setlocal("removePosition", new PyFunction(frame.f_globals, defaults, removePosition$8, removePositionDoc));
        frame.setline(81);
        defaults = Py.EmptyObjects;
        frame.setlocal("addPosition", new PyFunction(frame.f_globals, defaults, addPosition$10, addPositionDoc));
        frame.setline(87);
        defaults = Py.EmptyObjects;
        frame.setlocal("getPositionByNumber",
                new PyFunction(frame.f_globals, defaults, getPositionByNumber$11, (PyObject) null));
        frame.setline(90);
        defaults = Py.EmptyObjects;
        frame.setlocal("branchPosition",
                new PyFunction(frame.f_globals, defaults, branchPosition$13, (PyObject) null));
        frame.setline(100);
        defaults = Py.EmptyObjects;
        frame.setlocal("getGoodsList", new PyFunction(frame.f_globals, defaults, getGoodsList$14, getGoodsListDoc));
        return frame.getf_locals();
    }

    /**
     * Stores the check object itself with no copy, so edits made through the wrapper are visible
     * to whoever holds the same dictionary.
     */
    public PyObject __init__$2(PyFrame frame, ThreadState ts) {
        frame.setline(23);
        PyString docString = initDoc;
        frame.setline(24);
        PyObject check = frame.getlocal(1);
        frame.getlocal(0).__setattr__("check", check);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Delegates straight to createObjects, so both return a freshly built list on each call.
     */
    public PyObject getObjects$3(PyFrame frame, ThreadState ts) {
        frame.setline(29);
        PyString docString = getObjectsDoc;
        frame.setline(30);
        PyObject result = frame.getlocal(0).__getattr__("createObjects").__call__(ts);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Builds a new list ordered as one CheckObject for the whole check, then one PositionObject
     * per goods item in list order, then the kit from createKit last; a check with two goods items
     * gives four objects.
     */
    public PyObject createObjects$4(PyFrame frame, ThreadState ts) {
        frame.setline(36);
        PyString docString = createObjectsDoc;
        frame.setline(39);
        PyObject[] items = Py.EmptyObjects;
        PyList objects = new PyList(items);
        Arrays.fill(items, null);
        frame.setlocal(1, objects);
        frame.setline(42);
        // Slot 2 is checkObj; slots 3, 4 and 5 hold position, positionObject and goodsKit, as
        // named in the constructor.
        frame.setlocal(2, frame.getglobal("CheckObject").__call__(ts, frame.getlocal(0).__getattr__("check")));
        frame.setline(43);
        frame.getlocal(1).__getattr__("append").__call__(ts, frame.getlocal(2));
        frame.setline(45);
        // Indexes goodsitems directly, so a check without that key raises KeyError before any
        // position is wrapped.
        PyObject iterator = frame.getlocal(0).__getattr__("check").__getitem__(goodsItemsKey).__iter__();

        while (true) {
            frame.setline(45);
            PyObject position = iterator.__iternext__();
            // A null from __iternext__ marks the end of the goods items, and only then is the kit
            // created and appended.
            if (position == null) {
                frame.setline(50);
                frame.setlocal(5, frame.getlocal(0).__getattr__("createKit").__call__(ts));
                frame.setline(51);
                frame.getlocal(1).__getattr__("append").__call__(ts, frame.getlocal(5));
                frame.setline(53);
                PyObject result = frame.getlocal(1);
                frame.f_lasti = -1;
                return result;
            }

            frame.setlocal(3, position);
            frame.setline(47);
            frame.setlocal(4, frame.getglobal("PositionObject").__call__(ts, frame.getlocal(3)));
            frame.setline(48);
            frame.getlocal(1).__getattr__("append").__call__(ts, frame.getlocal(4));
        }
    }

    /**
     * Returns whatever RosterFactory.getRosterByCheck gives for the stored check.
     */
    public PyObject createKit$5(PyFrame frame, ThreadState ts) {
        frame.setline(56);
        PyObject result = frame.getglobal("RosterFactory").__getattr__("getRosterByCheck")
                .__call__(ts, frame.getlocal(0).__getattr__("check"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Returns one more than the highest posnum across goodsitems and stornoitems. For example,
     * goods posnums 1 and 3 with a storno posnum of 5 give inner maxima {posnum 3} and {posnum 5};
     * the outer max picks 5, and the result is 6.
     */
    public PyObject getNextPositionNumber$6(PyFrame frame, ThreadState ts) {
        frame.setline(64);
        PyString docString = getNextPositionNumberDoc;
        frame.setline(65);
        frame.getglobal("log").__getattr__("debug").__call__(ts, nextPositionDebugMsg);
        frame.setline(66);
        frame.setline(66);
        PyObject[] defaults = Py.EmptyObjects;
        // Slot 1 holds the key lambda f$7, which all three max calls share and which reads each
        // item's posnum.
        frame.setlocal(1, new PyFunction(frame.f_globals, defaults, f$7));
        frame.setline(67);
        PyObject outerMax = frame.getglobal("max");
        PyObject[] outerArgs = new PyObject[2];
        PyObject[] candidates = new PyObject[2];

        // max over goodsitems by position number
        PyObject goodsMax = frame.getglobal("max");
        PyObject goodsItems = frame.getlocal(0).__getattr__("check").__getitem__(goodsItemsKey);
        if (!goodsItems.__nonzero__()) {
            goodsItems = new PyList(new PyObject[]{new PyDictionary(new PyObject[]{posnumKey, zero})});
        }
        PyObject[] goodsArgs = new PyObject[]{goodsItems, frame.getlocal(1)};
        candidates[0] = goodsMax.__call__(ts, goodsArgs, new String[]{"key"});

        // max over stornoitems, defaulting to a single item with position number 0
        PyObject stornoMax = frame.getglobal("max");
        PyObject[] stornoArgs = new PyObject[2];
        PyObject checkGet = frame.getlocal(0).__getattr__("check").__getattr__("get");
        PyObject[] dictItems = new PyObject[]{posnumKey, zero};
        PyDictionary defaultItem = new PyDictionary(dictItems);
        Arrays.fill(dictItems, null);
        PyObject[] defaultListItems = new PyObject[]{defaultItem};
        PyList defaultList = new PyList(defaultListItems);
        Arrays.fill(defaultListItems, null);
        // check.get supplies the default list only when the stornoitems key is absent, not when it
        // is present.
        stornoArgs[0] = checkGet.__call__(ts, stornoItemsKey, defaultList);
        stornoArgs[1] = frame.getlocal(1);
        candidates[1] = stornoMax.__call__(ts, stornoArgs, new String[]{"key"});

        // The two inner results are whole item dictionaries, so the outer max compares them again
        // by posnum and keeps the dictionary rather than a bare number.
        PyList candidateList = new PyList(candidates);
        Arrays.fill(candidates, null);
        outerArgs[0] = candidateList;
        outerArgs[1] = frame.getlocal(1);
        PyObject maxval = outerMax.__call__(ts, outerArgs, new String[]{"key"});
        frame.setlocal(2, maxval);
        frame.setline(68);
        PyObject debug = frame.getglobal("log").__getattr__("debug");
        PyObject format = maxvalFormat;
        // The debug line prints the posnum plus one, which is the value about to be returned, not
        // the maximum itself.
        PyObject[] formatArgs = new PyObject[]{frame.getlocal(2).__getitem__(posnumKey)._add(one)};
        PyTuple formatTuple = new PyTuple(formatArgs);
        Arrays.fill(formatArgs, null);
        debug.__call__(ts, format._mod(formatTuple));
        frame.setline(69);
        PyObject result = frame.getlocal(2).__getitem__(posnumKey)._add(one);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Key function for max: it maps an item to its posnum, so the items are ordered by position
     * number alone.
     */
    public PyObject f$7(PyFrame frame, ThreadState ts) {
        frame.setline(66);
        PyObject result = frame.getlocal(0).__getitem__(posnumKey);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Deletes the first goods item whose posnum equals the given number; if none match, indexing
     * element zero of the empty filter result raises IndexError and the list is left unchanged.
     */
    public PyObject removePosition$8(PyFrame frame, ThreadState ts) {
        // Moves the positionNumber argument from local slot 1 into cell 0 so the lambda created
        // below can read it as a free variable.
        frame.to_cell(1, 0);
        frame.setline(75);
        PyString docString = removePositionDoc;
        frame.setline(76);
        PyObject filter = frame.getglobal("filter");
        frame.setline(76);
        PyObject[] closure = new PyObject[]{frame.getclosure(0)};
        frame.setlocal(2, filter.__call__(ts, new PyFunction(frame.f_globals, Py.EmptyObjects, f$9, closure),
                frame.getlocal(0).__getattr__("check").__getitem__(goodsItemsKey)));
        frame.setline(77);
        // Logs every matching item, even though only the first one is removed.
        frame.getglobal("log").__getattr__("debug").__call__(ts, removePositionsFormat, frame.getlocal(2));
        frame.setline(78);
        // list.remove drops the first element equal to the match, so when duplicates exist, one
        // call removes one item.
        frame.getlocal(0).__getattr__("check").__getitem__(goodsItemsKey).__getattr__("remove")
                .__call__(ts, frame.getlocal(2).__getitem__(zero));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Filter predicate: it compares an item's posnum to the positionNumber captured from
     * removePosition.
     */
    public PyObject f$9(PyFrame frame, ThreadState ts) {
        frame.setline(76);
        PyObject result = frame.getlocal(0).__getitem__(posnumKey)._eq(frame.getderef(0));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Appends the given position as it is, with no posnum assigned and no check for duplicates, so
     * the caller decides its number.
     */
    public PyObject addPosition$10(PyFrame frame, ThreadState ts) {
        frame.setline(84);
        PyString docString = addPositionDoc;
        frame.setline(85);
        frame.getlocal(0).__getattr__("check").__getitem__(goodsItemsKey).__getattr__("append").__call__(ts, frame.getlocal(1));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Returns the first goods item whose posnum equals posnum, the same lookup removePosition
     * uses, and raises IndexError when none match.
     */
    public PyObject getPositionByNumber$11(PyFrame frame, ThreadState ts) {
        // Captures posnum into cell 0 for the predicate f$12.
        frame.to_cell(1, 0);
        frame.setline(88);
        PyObject filter = frame.getglobal("filter");
        frame.setline(88);
        PyObject[] closure = new PyObject[]{frame.getclosure(0)};
        PyObject result = filter.__call__(ts, new PyFunction(frame.f_globals, Py.EmptyObjects, f$12, closure),
                frame.getlocal(0).__getattr__("check").__getitem__(goodsItemsKey)).__getitem__(zero);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Predicate matching on posnum against the captured posnum cell.
     */
    public PyObject f$12(PyFrame frame, ThreadState ts) {
        frame.setline(88);
        PyObject result = frame.getlocal(0).__getitem__(posnumKey)._eq(frame.getderef(0));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Replaces one goods item with one copy per entry in branchDetails, each copy taking that
     * detail's positionNumber and quantity and a share of the item's bquant and sumn. An empty
     * branchDetails just removes the item.
     */
    public PyObject branchPosition$13(PyFrame frame, ThreadState ts) {
        frame.setline(91);
        // The removal happens once, before any copies are appended, and finds the original by its
        // posnum; it raises IndexError if the original is no longer in goodsitems.
        frame.getlocal(0).__getattr__("removePosition").__call__(ts, frame.getlocal(1).__getitem__(posnumKey));
        frame.setline(92);
        PyObject iterator = frame.getlocal(2).__iter__();

        while (true) {
            frame.setline(92);
            PyObject detail = iterator.__iternext__();
            if (detail == null) {
                frame.f_lasti = -1;
                return Py.None;
            }

            frame.setlocal(3, detail);
            frame.setline(93);
            // A deep copy keeps each new entry's nested values separate from the original and from
            // its sibling copies.
            frame.setlocal(4, frame.getglobal("copy").__getattr__("deepcopy").__call__(ts, frame.getlocal(1)));
            frame.setline(94);
            PyObject value = frame.getlocal(3).__getattr__("positionNumber");
            frame.getlocal(4).__setitem__(posnumKey, value);
            frame.setline(95);
            // Scales bquant by quantity over the original cquant, multiplying before dividing. For
            // example, bquant 8, cquant 4 and quantity 1 give 8*1/4 = 2; with integers the
            // division truncates, and a cquant of zero raises ZeroDivisionError.
            value = frame.getlocal(1).__getitem__(bquantKey)._mul(frame.getlocal(3).__getattr__("quantity"))
                    ._div(frame.getlocal(1).__getitem__(cquantKey));
            frame.getlocal(4).__setitem__(bquantKey, value);
            frame.setline(96);
            // sumn is scaled the same way: sumn 100, quantity 3 and cquant 4 give 300/4 = 75.
            value = frame.getlocal(1).__getitem__(sumnKey)._mul(frame.getlocal(3).__getattr__("quantity"))
                    ._div(frame.getlocal(1).__getitem__(cquantKey));
            frame.getlocal(4).__setitem__(sumnKey, value);
            frame.setline(97);
            value = frame.getlocal(3).__getattr__("quantity");
            // cquant is set only after both ratios are computed, since they still need the
            // original cquant read from the source position rather than the copy.
            frame.getlocal(4).__setitem__(cquantKey, value);
            frame.setline(98);
            // The copies are appended at the end of goodsitems, so they come after every existing
            // item in list order.
            frame.getlocal(0).__getattr__("check").__getitem__(goodsItemsKey).__getattr__("append")
                    .__call__(ts, frame.getlocal(4));
        }
    }

    /**
     * Builds a new list with one PositionObject per goods item, in the same order as createObjects
     * but without the check object or the kit.
     */
    public PyObject getGoodsList$14(PyFrame frame, ThreadState ts) {
        frame.setline(103);
        PyString docString = getGoodsListDoc;
        frame.setline(104);
        PyList goodsList = new PyList();
        // Slot 1 holds the new list's bound append method for the length of the list
        // comprehension.
        frame.setlocal(1, goodsList.__getattr__("append"));
        PyObject iterator = frame.getlocal(0).__getattr__("check").__getitem__(goodsItemsKey).__iter__();

        while (true) {
            frame.setline(104);
            PyObject position = iterator.__iternext__();
            if (position == null) {
                frame.setline(104);
                // The temporary append binding is deleted before the list is returned, leaving
                // only self and position as locals.
                frame.dellocal(1);
                frame.f_lasti = -1;
                return goodsList;
            }

            frame.setlocal(2, position);
            frame.setline(104);
            frame.getlocal(1).__call__(ts, frame.getglobal("PositionObject").__call__(ts, frame.getlocal(2)));
        }
    }

    /**
     * Interns every constant and builds each PyCode, giving each one its argument count, local
     * names, function name, index and flags.
     */
    public checkwrapper$py(String sourceName) {
        self = this;
        removePositionsFormat = PyString.fromInterned("remove positions %s");
        maxvalFormat = PyString.fromInterned("maxval = %d");
        moduleDoc = PyString.fromInterned("\nCreated on 01.07.2010\n\n@author: dev\n");
        removePositionDoc = PyString.fromInterned("\n        Remove  position from check\n        ");
        getNextPositionNumberDoc = PyString.fromInterned("\n        return next position number as max  \n        of all goodsitems and all stornoitems, plus 1\n        ");
        getObjectsDoc = PyString.fromInterned("\n        Get all objects of check: CheckObject,PositionObject,GoodsKit\n        ");
        classDoc = PyString.fromInterned("\n    Contain check (as dictionary) in inner data \n    \n    ");
        initDoc = PyString.fromInterned("\n        check - dictionary with check content\n        ");
        sumnKey = PyString.fromInterned("sumn");
        goodsItemsKey = PyString.fromInterned("goodsitems");
        sourcePath = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/checkwrapper.py");
        posnumKey = PyString.fromInterned("posnum");
        bquantKey = PyString.fromInterned("bquant");
        nextPositionDebugMsg = PyString.fromInterned("checkwrapper.getNextPositionNumber");
        cquantKey = PyString.fromInterned("cquant");
        stornoItemsKey = PyString.fromInterned("stornoitems");
        addPositionDoc = PyString.fromInterned("\n        Add position to check\n        ");
        getGoodsListDoc = PyString.fromInterned("\n        Goods positions of check as PositionObject\n        ");
        loggerName = PyString.fromInterned("CheckWrapper");
        one = Py.newInteger(1);
        createObjectsDoc = PyString.fromInterned("\n        Create all objects of check: CheckObject,PositionObject,GoodsKit\n        \n        ");
        zero = Py.newInteger(0);
        // The module and class bodies take no arguments; their index values 0 and 1 route to f$0
        // and CheckWrapper$1.
        f$0 = Py.newCode(0, new String[0], sourceName, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
        CheckWrapper$1 = Py.newCode(0, new String[0], sourceName, "CheckWrapper", 15, false, false, self, 1, null, null, 0, 4096);
        String[] varNames = new String[]{"self", "check"};
        __init__$2 = Py.newCode(2, varNames, sourceName, "__init__", 20, false, false, self, 2, null, null, 0, 4097);
        varNames = new String[]{"self"};
        getObjects$3 = Py.newCode(1, varNames, sourceName, "getObjects", 26, false, false, self, 3, null, null, 0, 4097);
        varNames = new String[]{"self", "objects", "checkObj", "position", "positionObject", "goodsKit"};
        createObjects$4 = Py.newCode(1, varNames, sourceName, "createObjects", 32, false, false, self, 4, null, null, 0, 4097);
        varNames = new String[]{"self"};
        createKit$5 = Py.newCode(1, varNames, sourceName, "createKit", 55, false, false, self, 5, null, null, 0, 4097);
        varNames = new String[]{"self", "pr", "maxval"};
        getNextPositionNumber$6 = Py.newCode(1, varNames, sourceName, "getNextPositionNumber", 60, false, false, self, 6, null, null, 0, 4097);
        varNames = new String[]{"item"};
        f$7 = Py.newCode(1, varNames, sourceName, "<lambda>", 66, false, false, self, 7, null, null, 0, 4097);
        varNames = new String[]{"self", "positionNumber", "res"};
        // removePosition declares positionNumber as a cell variable, which to_cell fills and the
        // lambda at index 9 reads.
        removePosition$8 = Py.newCode(2, varNames, sourceName, "removePosition", 72, false, false, self, 8, new String[]{"positionNumber"}, null, 0, 4097);
        varNames = new String[]{"goodsitem"};
        // The lambda lists positionNumber as its free variable, so getderef(0) in f$9 resolves to
        // the cell of the enclosing call.
        f$9 = Py.newCode(1, varNames, sourceName, "<lambda>", 76, false, false, self, 9, null, new String[]{"positionNumber"}, 0, 4097);
        varNames = new String[]{"self", "position"};
        addPosition$10 = Py.newCode(2, varNames, sourceName, "addPosition", 81, false, false, self, 10, null, null, 0, 4097);
        varNames = new String[]{"self", "posnum"};
        getPositionByNumber$11 = Py.newCode(2, varNames, sourceName, "getPositionByNumber", 87, false, false, self, 11, new String[]{"posnum"}, null, 0, 4097);
        varNames = new String[]{"x"};
        f$12 = Py.newCode(1, varNames, sourceName, "<lambda>", 88, false, false, self, 12, null, new String[]{"posnum"}, 0, 4097);
        varNames = new String[]{"self", "position", "branchDetails", "detail", "newPos"};
        branchPosition$13 = Py.newCode(3, varNames, sourceName, "branchPosition", 90, false, false, self, 13, null, null, 0, 4097);
        // The second local name is the comprehension's hidden append slot, which getGoodsList
        // deletes before returning.
        varNames = new String[]{"self", "_[104_15]", "position"};
        getGoodsList$14 = Py.newCode(1, varNames, sourceName, "getGoodsList", 100, false, false, self, 14, null, null, 0, 4097);
    }

    /**
     * Returns the module-body code, which runs first when the module is loaded or run as a script.
     */
    public PyCode getMain() {
        return f$0;
    }

    /**
     * Runs the module body as a main program through a simple bootstrap and passes along the
     * command-line arguments.
     */
    public static void main(String[] args) throws Exception {
        Py.runMain(CodeLoader.createSimpleBootstrap(new checkwrapper$py("sybenix/checkwrapper$py").getMain()), args);
    }

    /**
     * Supplies a bootstrap that builds the table by reflection through its String constructor.
     */
    public static CodeBootstrap getCodeBootstrap() {
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(checkwrapper$py.class);
    }

    /**
     * Dispatches an index to its function body; the indices match those passed to Py.newCode in
     * the constructor.
     */
    public PyObject call_function(int index, PyFrame frame, ThreadState ts) {
        switch (index) {
            case 0:
                return this.f$0(frame, ts);
            case 1:
                return this.CheckWrapper$1(frame, ts);
            case 2:
                return this.__init__$2(frame, ts);
            case 3:
                return this.getObjects$3(frame, ts);
            case 4:
                return this.createObjects$4(frame, ts);
            case 5:
                return this.createKit$5(frame, ts);
            case 6:
                return this.getNextPositionNumber$6(frame, ts);
            case 7:
                return this.f$7(frame, ts);
            case 8:
                return this.removePosition$8(frame, ts);
            case 9:
                return this.f$9(frame, ts);
            case 10:
                return this.addPosition$10(frame, ts);
            case 11:
                return this.getPositionByNumber$11(frame, ts);
            case 12:
                return this.f$12(frame, ts);
            case 13:
                return this.branchPosition$13(frame, ts);
            case 14:
                return this.getGoodsList$14(frame, ts);
            // Any index outside 0 to 14 returns null rather than raising.
            default:
                return null;
        }
    }
}

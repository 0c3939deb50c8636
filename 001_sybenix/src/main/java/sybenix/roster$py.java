/*
 * Models the goods lines of a check as a tree of roster items, matches discount kits against them,
 * splits the matched lines into kit and leftover parts, and attaches discount impacts, all as a
 * Jython module table. RosterFactory.getRosterByCheck turns a check mapping into a Roster. findKit
 * reserves quantity on vacant leaves through a shared borrowed counter, and subtractKitEntry then
 * splits those leaves into child clones. applyRate prices the kit leaves, and structureImpacts and
 * pureImpacts collect the results. Every traversal goes through leaf iterators, so a split item is
 * replaced by its children, and new position numbers come from the leaf maximum.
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

@APIVersion(32)
@MTime(1749642840000L)
public class roster$py extends PyFunctionTable implements PyRunnable {
    /**
     * The single instance set by the constructor; every PyCode is bound to it so that calls
     * dispatch through call_function.
     */
    static roster$py self;
    static PyString sourcePath;
    /**
     * The fields ending in Doc are all interned as empty strings in the constructor and are
     * attached as __doc__ values of the module, the classes and several methods.
     */
    static PyString moduleDoc;
    static PyString loggerName;
    static PyString rosterItemDoc;
    static PyString defaultCode;
    /**
     * Printf-style pattern for RosterItem.__repr__; vacantItemLabel fills the last slot instead of
     * the impact for items outside a kit.
     */
    static PyString rosterItemReprFormat;
    static PyString vacantItemLabel;
    static PyString rosterItemIterDoc;
    static PyString rosterItemVacantIterDoc;
    static PyString rosterItemKitIterDoc;
    static PyString rootDoc;
    static PyString rosterDoc;
    static PyString rosterReprFormat;
    static PyString doIterDoc;
    static PyString rosterIterDoc;
    static PyString rosterVacantIterDoc;
    static PyString rosterKitIterDoc;
    static PyString findKitItemDoc;
    static PyString findKitDoc;
    static PyString subtractKitEntryDoc;
    static PyString structureImpactsDoc;
    static PyString nextPositionNumberDoc;
    static PyString addItemDoc;
    /**
     * Messages for the debug calls in applyRate; the three formats receive the logged object as a
     * separate argument, so logging only renders them when debug output is enabled.
     */
    static PyString applyingRatesMessage;
    static PyString kitEntryItemsLogFormat;
    static PyString kitDiscountRateLogFormat;
    static PyString discountRateLogFormat;
    /**
     * Keys read from the check mapping in getRosterByCheck: the goods list, the storno list, and
     * the per-line position number, code, quantity and sum.
     */
    static PyString goodsItemsKey;
    static PyString stornoItemsKey;
    static PyString posnumKey;
    static PyString codeKey;
    static PyString cquantKey;
    static PyString sumnKey;
    /**
     * Shared numeric constants; integers serve position-number defaults, counters and rounding
     * digits, while the floats serve quantity and sum defaults and comparisons.
     */
    static PyInteger zero;
    static PyInteger one;
    static PyInteger two;
    static PyFloat zeroFloat;
    static PyFloat oneFloat;
    /**
     * Tolerance for the assertion in applyRate that a SUM discount was fully spread over its
     * leaves.
     */
    static PyFloat epsilon;
    /**
     * One code object per function body, class body and lambda; the number after the dollar sign
     * is the index that call_function switches on.
     */
    static PyCode f$0;
    static PyCode RosterItem$1;
    static PyCode __init__$2;
    static PyCode __repr__$3;
    static PyCode __iter__$4;
    static PyCode vacantIter$5;
    static PyCode kitIter$6;
    static PyCode root$7;
    static PyCode firstVacantItem$8;
    static PyCode subtractKitEntryPosition$9;
    static PyCode isPartOfKit$10;
    static PyCode cloneWithQuantity$11;
    static PyCode Roster$12;
    static PyCode __init__$13;
    static PyCode f$14;
    static PyCode __repr__$15;
    static PyCode _Roster__doIter$16;
    static PyCode __iter__$17;
    static PyCode vacantIter$18;
    static PyCode kitIter$19;
    static PyCode _Roster__findKitItem$20;
    static PyCode findKit$21;
    static PyCode subtractKitEntry$22;
    static PyCode structureImpacts$23;
    static PyCode pureImpacts$24;
    static PyCode nextPositionNumber$25;
    static PyCode f$26;
    static PyCode addItem$27;
    static PyCode applyRate$28;
    static PyCode f$29;
    static PyCode f$30;
    static PyCode RosterFactory$31;
    static PyCode getRosterByCheck$32;

    /**
     * Runs the module body: it binds the imported names and the logger into module globals, then
     * creates the three classes by running their bodies. Methods look classes up as globals at
     * call time, so the order in which RosterItem, Roster and RosterFactory are created does not
     * limit which one refers to which.
     */
    public PyObject f$0(PyFrame frame, ThreadState state) {
        frame.setglobal("__doc__", moduleDoc);
        frame.setline(6);
        frame.setline(8);
        String[] kitEntryNames = new String[3];
        kitEntryNames[0] = "KitEntry";
        kitEntryNames[1] = "KitEntryItem";
        kitEntryNames[2] = "KitEntryPosition";
        // Import level -1 lets a name such as kitentry resolve relative to the sybenix package
        // before an absolute lookup; KitEntry, KitEntryItem and KitEntryPosition are used by
        // findKit and _Roster__findKitItem, the Impact names by structureImpacts and applyRate.
        PyObject[] kitEntryImports = imp.importFrom("kitentry", kitEntryNames, frame, -1);
        frame.setlocal("KitEntry", kitEntryImports[0]);
        frame.setlocal("KitEntryItem", kitEntryImports[1]);
        frame.setlocal("KitEntryPosition", kitEntryImports[2]);
        frame.setline(9);
        String[] impactNames = new String[3];
        impactNames[0] = "Impact";
        impactNames[1] = "ImpactType";
        impactNames[2] = "ImpactObjectPosition";
        PyObject[] impactImports = imp.importFrom("sybenix.impact", impactNames, frame, -1);
        frame.setlocal("Impact", impactImports[0]);
        frame.setlocal("ImpactType", impactImports[1]);
        frame.setlocal("ImpactObjectPosition", impactImports[2]);
        frame.setline(10);
        String[] branchDetailNames = new String[1];
        branchDetailNames[0] = "BranchDetail";
        frame.setlocal("BranchDetail", imp.importFrom("sybenix.branchdetail", branchDetailNames, frame, -1)[0]);
        frame.setline(11);
        String[] discountRateNames = new String[1];
        discountRateNames[0] = "DiscountRateType";
        frame.setlocal("DiscountRateType", imp.importFrom("sybenix.discountrate", discountRateNames, frame, -1)[0]);
        frame.setline(12);
        frame.setlocal("logging", imp.importOne("logging", frame, -1));
        frame.setline(13);
        // The logger is fetched once at import and read by applyRate through the global name log.
        frame.setlocal("log", frame.getname("logging").__getattr__("getLogger").__call__(state, loggerName));
        frame.setline(15);
        PyObject[] rosterItemBases = new PyObject[1];
        rosterItemBases[0] = frame.getname("object");
        // Py.makeClass runs the class body method with a fresh locals dict and uses the returned
        // dict as the class namespace.
        frame.setlocal("RosterItem", Py.makeClass("RosterItem", rosterItemBases, RosterItem$1));
        Arrays.fill(rosterItemBases, null);
        frame.setline(106);
        PyObject[] rosterBases = new PyObject[1];
        rosterBases[0] = frame.getname("object");
        frame.setlocal("Roster", Py.makeClass("Roster", rosterBases, Roster$12));
        Arrays.fill(rosterBases, null);
        frame.setline(263);
        PyObject[] factoryBases = new PyObject[1];
        factoryBases[0] = frame.getname("object");
        frame.setlocal("RosterFactory", Py.makeClass("RosterFactory", factoryBases, RosterFactory$31));
        Arrays.fill(factoryBases, null);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Class body of RosterItem: it sets class-level defaults, which instances shadow in __init__,
     * and binds the methods as plain functions that become bound methods on attribute access.
     */
    public PyObject RosterItem$1(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", rosterItemDoc);
        frame.setline(20);
        frame.setline(21);
        // Class-level defaults: position 0, code from defaultCode, quantity 1.0, no children, no
        // kit position, parent, roster, rate or impact, and sumn 0.0. __init__ assigns every one
        // of these on the instance, so the class values matter only to code reading the class
        // directly.
        frame.setlocal("positionNumber", zero);
        frame.setline(22);
        frame.setlocal("code", defaultCode);
        frame.setline(23);
        frame.setlocal("quantity", oneFloat);
        frame.setline(24);
        // This class-level list is shared by all instances until __init__ assigns a per-instance
        // list.
        PyObject[] noChildren = Py.EmptyObjects;
        PyList children = new PyList(noChildren);
        Arrays.fill(noChildren, null);
        frame.setlocal("children", children);
        frame.setline(25);
        frame.setlocal("kitEntryPosition", frame.getname("None"));
        frame.setline(26);
        frame.setlocal("parent", frame.getname("None"));
        frame.setline(27);
        frame.setlocal("roster", frame.getname("None"));
        frame.setline(28);
        frame.setlocal("discountRate", frame.getname("None"));
        frame.setline(29);
        frame.setlocal("impact", frame.getname("None"));
        frame.setline(30);
        frame.setlocal("sumn", zeroFloat);
        frame.setline(32);
        // Defaults for the eight parameters after self, in the order positionNumber, code,
        // quantity, sumn, children, kitEntryPosition, parent, roster. The default children list is
        // created once and shared by every call, but __init__ stores a passed list only when it is
        // non-empty, so the shared empty default is never kept or mutated.
        PyObject[] initDefaults = new PyObject[8];
        initDefaults[0] = zero;
        initDefaults[1] = defaultCode;
        initDefaults[2] = oneFloat;
        initDefaults[3] = zeroFloat;
        PyObject[] noDefaultChildren = Py.EmptyObjects;
        PyList defaultChildren = new PyList(noDefaultChildren);
        Arrays.fill(noDefaultChildren, null);
        initDefaults[4] = defaultChildren;
        initDefaults[5] = frame.getname("None");
        initDefaults[6] = frame.getname("None");
        initDefaults[7] = frame.getname("None");
        frame.setlocal("__init__", new PyFunction(frame.f_globals, initDefaults, __init__$2, (PyObject) null));
        frame.setline(47);
        frame.setlocal("__repr__", new PyFunction(frame.f_globals, Py.EmptyObjects, __repr__$3, (PyObject) null));
        frame.setline(51);
        frame.setlocal("__iter__", new PyFunction(frame.f_globals, Py.EmptyObjects, __iter__$4, rosterItemIterDoc));
        frame.setline(63);
        frame.setlocal("vacantIter",
                new PyFunction(frame.f_globals, Py.EmptyObjects, vacantIter$5, rosterItemVacantIterDoc));
        frame.setline(71);
        frame.setlocal("kitIter", new PyFunction(frame.f_globals, Py.EmptyObjects, kitIter$6, rosterItemKitIterDoc));
        frame.setline(79);
        frame.setlocal("root", new PyFunction(frame.f_globals, Py.EmptyObjects, root$7, rootDoc));
        frame.setline(85);
        frame.setlocal("firstVacantItem",
                new PyFunction(frame.f_globals, Py.EmptyObjects, firstVacantItem$8, (PyObject) null));
        frame.setline(89);
        frame.setlocal("subtractKitEntryPosition",
                new PyFunction(frame.f_globals, Py.EmptyObjects, subtractKitEntryPosition$9, (PyObject) null));
        frame.setline(95);
        frame.setlocal("isPartOfKit",
                new PyFunction(frame.f_globals, Py.EmptyObjects, isPartOfKit$10, (PyObject) null));
        frame.setline(98);
        frame.setlocal("cloneWithQuantity",
                new PyFunction(frame.f_globals, Py.EmptyObjects, cloneWithQuantity$11, (PyObject) null));
        return frame.getf_locals();
    }

    /**
     * Copies the constructor arguments onto the instance; the local slots follow the parameter
     * order self, positionNumber, code, quantity, sumn, children, kitEntryPosition, parent,
     * roster, so getlocal(4) is sumn even though it is assigned last.
     */
    public PyObject __init__$2(PyFrame frame, ThreadState state) {
        frame.setline(33);
        frame.getlocal(0).__setattr__("positionNumber", frame.getlocal(1));
        frame.setline(34);
        frame.getlocal(0).__setattr__("code", frame.getlocal(2));
        frame.setline(35);
        frame.getlocal(0).__setattr__("quantity", frame.getlocal(3));
        frame.setline(36);
        // A falsy children argument, including the shared empty default, is replaced by a new list
        // so that sibling items never append into one list.
        if (frame.getlocal(5).__nonzero__()) {
            frame.setline(37);
            frame.getlocal(0).__setattr__("children", frame.getlocal(5));
        } else {
            frame.setline(39);
            PyObject[] noChildren = Py.EmptyObjects;
            PyList children = new PyList(noChildren);
            Arrays.fill(noChildren, null);
            frame.getlocal(0).__setattr__("children", children);
        }
        frame.setline(40);
        frame.getlocal(0).__setattr__("kitEntryPosition", frame.getlocal(6));
        frame.setline(41);
        frame.getlocal(0).__setattr__("parent", frame.getlocal(7));
        frame.setline(42);
        frame.getlocal(0).__setattr__("roster", frame.getlocal(8));
        frame.setline(43);
        // discountRate and impact start as None for every new item, clones included; applyRate
        // fills them in later, and the keyword loop in cloneWithQuantity runs after this
        // constructor, so it could still override them.
        frame.getlocal(0).__setattr__("discountRate", frame.getglobal("None"));
        frame.setline(44);
        frame.getlocal(0).__setattr__("impact", frame.getglobal("None"));
        frame.setline(45);
        frame.getlocal(0).__setattr__("sumn", frame.getlocal(4));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Formats the item for logs: positionNumber 3, code 'A', quantity 2, sumn 10 and no kit give
     * RosterItem(positionNumber=3,code='A',quantity=2.000,sumn=10.00,vacant item). Kit items show
     * their impact instead, which is None until applyRate has run.
     */
    public PyObject __repr__$3(PyFrame frame, ThreadState state) {
        frame.setline(48);
        PyObject[] reprArgs = new PyObject[5];
        reprArgs[0] = frame.getlocal(0).__getattr__("positionNumber");
        // The code goes through repr so that string codes print quoted, while number, quantity and
        // sum use the %d, %.3f and %.2f slots of the format.
        reprArgs[1] = frame.getglobal("repr").__call__(state, frame.getlocal(0).__getattr__("code"));
        reprArgs[2] = frame.getlocal(0).__getattr__("quantity");
        reprArgs[3] = frame.getlocal(0).__getattr__("sumn");
        frame.setline(49);
        reprArgs[4] = frame.getlocal(0).__getattr__("isPartOfKit").__call__(state).__nonzero__()
                ? frame.getlocal(0).__getattr__("impact") : vacantItemLabel;
        PyTuple reprTuple = new PyTuple(reprArgs);
        Arrays.fill(reprArgs, null);
        PyObject repr = rosterItemReprFormat._mod(reprTuple);
        frame.f_lasti = -1;
        return repr;
    }

    // Generator: yields the leaf items of this subtree, or this item when it has no children
    public PyObject __iter__$4(PyFrame frame, ThreadState state) {
        try {
            PyObject childIterator;
            PyObject child = null;
            PyObject itemIterator = null;
            boolean inChild;
            // Resumption is driven by frame.f_lasti: the default branch is the first call, 1
            // resumes inside the child loop after a yielded leaf, and 2 resumes after the item
            // yielded itself, where the generator simply ends. Saved iterators come back from
            // f_savedlocals, and an exception thrown into the generator is re-raised at the resume
            // point.
            switch (frame.f_lasti) {
                case 1:
                    {
                        Object[] savedLocals = frame.f_savedlocals;
                        childIterator = (PyObject) savedLocals[3];
                        child = (PyObject) savedLocals[4];
                        itemIterator = (PyObject) savedLocals[5];
                        Object generatorInput = frame.getGeneratorInput();
                        if (generatorInput instanceof PyException) {
                            throw (Throwable) generatorInput;
                        }
                        inChild = true;
                        break;
                    }
                case 2:
                    {
                        Object generatorInput = frame.getGeneratorInput();
                        if (generatorInput instanceof PyException) {
                            throw (Throwable) generatorInput;
                        }
                        frame.f_lasti = -1;
                        return Py.None;
                    }
                default:
                    {
                        frame.setline(54);
                        frame.setline(56);
                        // An item with children is never yielded itself; each child's own __iter__
                        // is walked recursively, so an item split twice by
                        // subtractKitEntryPosition still yields only its deepest parts.
                        if (frame.getlocal(0).__getattr__("children").__nonzero__()) {
                            frame.setline(57);
                            childIterator = frame.getlocal(0).__getattr__("children").__iter__();
                            inChild = false;
                            break;
                        }
                        frame.setline(61);
                        frame.setline(61);
                        PyObject itself = frame.getlocal(0);
                        // Setting f_lasti before returning suspends the generator with this value;
                        // f_lasti of -1 at the exits tells the runtime that the generator is
                        // finished.
                        frame.f_lasti = 2;
                        frame.f_savedlocals = new Object[8];
                        return itself;
                    }
            }
            while (true) {
                if (inChild) {
                    frame.setline(58);
                    // A null from __iternext__ means the current child's iterator is exhausted, so
                    // control drops back to fetch the next child.
                    PyObject item = itemIterator.__iternext__();
                    if (item == null) {
                        inChild = false;
                        continue;
                    }
                    frame.setlocal(2, item);
                    frame.setline(59);
                    frame.setline(59);
                    PyObject yielded = frame.getlocal(2);
                    frame.f_lasti = 1;
                    // Both iterators, the current child and the leaf are saved so the next resume
                    // continues the nested loop exactly where it stopped.
                    Object[] savedLocals = new Object[7];
                    savedLocals[3] = childIterator;
                    savedLocals[4] = child;
                    savedLocals[5] = itemIterator;
                    savedLocals[6] = item;
                    frame.f_savedlocals = savedLocals;
                    return yielded;
                }
                frame.setline(57);
                child = childIterator.__iternext__();
                if (child == null) {
                    break;
                }
                frame.setlocal(1, child);
                frame.setline(58);
                itemIterator = frame.getlocal(1).__iter__();
                inChild = true;
            }
            frame.f_lasti = -1;
            return Py.None;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Generator that filters this item's leaves to those whose kitEntryPosition is falsy, that is,
     * parts not assigned to a kit. The do-while keeps pulling leaves until one qualifies, then
     * suspends with f_lasti 1; on resume it continues the same leaf iterator restored from
     * f_savedlocals.
     */
    public PyObject vacantIter$5(PyFrame frame, ThreadState state) {
        try {
            PyObject itemIterator;
            switch (frame.f_lasti) {
                case 1:
                    {
                        Object[] savedLocals = frame.f_savedlocals;
                        itemIterator = (PyObject) savedLocals[3];
                        Object generatorInput = frame.getGeneratorInput();
                        if (generatorInput instanceof PyException) {
                            throw (Throwable) generatorInput;
                        }
                        break;
                    }
                default:
                    {
                        frame.setline(66);
                        frame.setline(67);
                        itemIterator = frame.getlocal(0).__iter__();
                        break;
                    }
            }
            PyObject item;
            do {
                frame.setline(67);
                item = itemIterator.__iternext__();
                if (item == null) {
                    frame.f_lasti = -1;
                    return Py.None;
                }
                frame.setlocal(1, item);
                frame.setline(68);
            } while (!frame.getlocal(1).__getattr__("kitEntryPosition").__not__().__nonzero__());
            frame.setline(69);
            frame.setline(69);
            PyObject yielded = frame.getlocal(1);
            frame.f_lasti = 1;
            Object[] savedLocals = new Object[5];
            savedLocals[3] = itemIterator;
            savedLocals[4] = item;
            frame.f_savedlocals = savedLocals;
            return yielded;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Mirror image of vacantIter: it yields only leaves with a truthy kitEntryPosition. For an
     * unsplit item with no children the result is either the item itself or nothing.
     */
    public PyObject kitIter$6(PyFrame frame, ThreadState state) {
        try {
            PyObject itemIterator;
            switch (frame.f_lasti) {
                case 1:
                    {
                        Object[] savedLocals = frame.f_savedlocals;
                        itemIterator = (PyObject) savedLocals[3];
                        Object generatorInput = frame.getGeneratorInput();
                        if (generatorInput instanceof PyException) {
                            throw (Throwable) generatorInput;
                        }
                        break;
                    }
                default:
                    {
                        frame.setline(74);
                        frame.setline(75);
                        itemIterator = frame.getlocal(0).__iter__();
                        break;
                    }
            }
            PyObject item;
            do {
                frame.setline(75);
                item = itemIterator.__iternext__();
                if (item == null) {
                    frame.f_lasti = -1;
                    return Py.None;
                }
                frame.setlocal(1, item);
                frame.setline(76);
            } while (!frame.getlocal(1).__getattr__("kitEntryPosition").__nonzero__());
            frame.setline(77);
            frame.setline(77);
            PyObject yielded = frame.getlocal(1);
            frame.f_lasti = 1;
            Object[] savedLocals = new Object[5];
            savedLocals[3] = itemIterator;
            savedLocals[4] = item;
            frame.f_savedlocals = savedLocals;
            return yielded;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Walks parent links recursively up to the topmost item; an item with no parent is its own
     * root. Clones from cloneWithQuantity get the split item as parent, so for a leaf split twice
     * the chain runs leaf, intermediate clone, original top-level item, one call per level.
     */
    public PyObject root$7(PyFrame frame, ThreadState state) {
        frame.setline(82);
        frame.setline(83);
        frame.setline(83);
        PyObject root = frame.getlocal(0).__getattr__("parent").__nonzero__()
                ? frame.getlocal(0).__getattr__("parent").__getattr__("root").__call__(state) : frame.getlocal(0);
        frame.f_lasti = -1;
        return root;
    }

    /**
     * Returns the first leaf from vacantIter, or None when every leaf of this subtree already
     * belongs to a kit; only one element is pulled, so the generator is left unfinished.
     */
    public PyObject firstVacantItem$8(PyFrame frame, ThreadState state) {
        frame.setline(86);
        PyObject vacantItems = frame.getlocal(0).__getattr__("vacantIter").__call__(state).__iter__();
        frame.setline(86);
        PyObject item = vacantItems.__iternext__();
        if (item == null) {
            frame.f_lasti = -1;
            return Py.None;
        }
        frame.setlocal(1, item);
        frame.setline(87);
        PyObject first = frame.getlocal(1);
        frame.f_lasti = -1;
        return first;
    }

    /**
     * Carves a kit's share out of this item by attaching children to its first vacant leaf. Local
     * 1 is the kit entry position, local 2 the chosen leaf. With leaf quantity 5 and position
     * quantity 2 the leaf gets a child of 2 tagged with the position and a vacant child of 3; with
     * equal quantities only the kit child is added. A second call for the same item picks up the
     * vacant remainder, since the split leaf now iterates as its children.
     */
    public PyObject subtractKitEntryPosition$9(PyFrame frame, ThreadState state) {
        frame.setline(90);
        frame.setlocal(2, frame.getlocal(0).__getattr__("firstVacantItem").__call__(state));
        frame.setline(91);
        PyObject appendChild = frame.getlocal(2).__getattr__("children").__getattr__("append");
        PyObject cloneWithQuantity = frame.getlocal(2).__getattr__("cloneWithQuantity");
        PyObject[] cloneArgs = new PyObject[2];
        // min caps the kit child at what the leaf holds, so a position larger than the leaf never
        // yields a child with more quantity than its source.
        cloneArgs[0] = frame.getglobal("min")
                .__call__(state, frame.getlocal(1).__getattr__("quantity"), frame.getlocal(2).__getattr__("quantity"));
        cloneArgs[1] = frame.getlocal(1);
        String[] cloneKeywords = new String[1];
        cloneKeywords[0] = "kitEntryPosition";
        // The position is passed as the kitEntryPosition keyword, which cloneWithQuantity sets on
        // the clone after construction, so this child counts as part of the kit for kitIter and
        // isPartOfKit.
        PyObject kitClone = cloneWithQuantity.__call__(state, cloneArgs, cloneKeywords);
        appendChild.__call__(state, kitClone);
        frame.setline(92);
        // The remainder comes from the original quantities; its clone is built after the kit child
        // is appended, so nextPositionNumber already sees the kit child as a leaf and gives the
        // remainder a higher number.
        PyObject hasRemainder = frame.getlocal(2).__getattr__("quantity")._sub(frame.getlocal(1).__getattr__("quantity"))
                ._gt(zero);
        if (hasRemainder.__nonzero__()) {
            frame.setline(93);
            frame.getlocal(2).__getattr__("children").__getattr__("append")
                    .__call__(state,
                    frame.getlocal(2).__getattr__("cloneWithQuantity")
                    .__call__(state,
                    frame.getlocal(2).__getattr__("quantity")._sub(frame.getlocal(1).__getattr__("quantity"))));
        }
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Turns the truthiness of kitEntryPosition into True or False; __repr__ uses it to choose
     * between the impact and the vacant label.
     */
    public PyObject isPartOfKit$10(PyFrame frame, ThreadState state) {
        frame.setline(96);
        frame.setline(96);
        PyObject partOfKit = frame.getlocal(0).__getattr__("kitEntryPosition").__nonzero__() ? frame.getglobal("True")
                : frame.getglobal("False");
        frame.f_lasti = -1;
        return partOfKit;
    }

    /**
     * Creates a child of this item with the same code and a new quantity, numbered by the owning
     * roster, then copies any extra keyword arguments onto it. Locals: 1 is quantity, 2 the kwargs
     * dict, 3 the new item. The item must already have a roster, since that roster's
     * nextPositionNumber supplies the number.
     */
    public PyObject cloneWithQuantity$11(PyFrame frame, ThreadState state) {
        frame.setline(99);
        PyObject rosterItemClass = frame.getglobal("RosterItem");
        PyObject[] itemArgs = new PyObject[6];
        // The number is taken before the clone is attached anywhere, so it is one above the
        // largest leaf number or storno position at that moment.
        itemArgs[0] = frame.getlocal(0).__getattr__("roster").__getattr__("nextPositionNumber").__call__(state);
        itemArgs[1] = frame.getlocal(0).__getattr__("code");
        itemArgs[2] = frame.getlocal(1);
        PyObject[] noChildren = Py.EmptyObjects;
        PyList children = new PyList(noChildren);
        Arrays.fill(noChildren, null);
        itemArgs[3] = children;
        itemArgs[4] = frame.getlocal(0);
        itemArgs[5] = frame.getlocal(0).__getattr__("roster");
        String[] itemKeywords = new String[6];
        itemKeywords[0] = "positionNumber";
        itemKeywords[1] = "code";
        itemKeywords[2] = "quantity";
        itemKeywords[3] = "children";
        itemKeywords[4] = "parent";
        itemKeywords[5] = "roster";
        PyObject newItem = rosterItemClass.__call__(state, itemArgs, itemKeywords);
        frame.setlocal(3, newItem);
        frame.setline(101);
        // sumn is prorated by quantity: from an item of quantity 4 and sumn 100, a clone of
        // quantity 1 gets 1 * 100 / 4 = 25. A zero quantity on this item makes the division fail.
        PyObject newSumn = frame.getlocal(3).__getattr__("quantity")._mul(frame.getlocal(0).__getattr__("sumn"))
                ._div(frame.getlocal(0).__getattr__("quantity"));
        frame.getlocal(3).__setattr__("sumn", newSumn);
        frame.setline(102);
        // Each keyword becomes a plain attribute via setattr after the constructor and the sumn
        // step, so a keyword can override any field, sumn included.
        PyObject kwargsIterator = frame.getlocal(2).__getattr__("items").__call__(state).__iter__();
        while (true) {
            frame.setline(102);
            PyObject kwarg = kwargsIterator.__iternext__();
            if (kwarg == null) {
                frame.setline(104);
                PyObject clone = frame.getlocal(3);
                frame.f_lasti = -1;
                return clone;
            }
            PyObject[] nameAndValue = Py.unpackSequence(kwarg, 2);
            frame.setlocal(4, nameAndValue[0]);
            frame.setlocal(5, nameAndValue[1]);
            frame.setline(103);
            frame.getglobal("setattr").__call__(state, frame.getlocal(3), frame.getlocal(4), frame.getlocal(5));
        }
    }

    /**
     * Class body of Roster: class-level defaults for items, lastPositionNumber, check and
     * maxStornoPosition, then the methods. check keeps the class default None unless set on an
     * instance; applyRate passes self.check to the discount rate's getAbsoluteValue.
     */
    public PyObject Roster$12(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", rosterDoc);
        frame.setline(109);
        frame.setline(111);
        PyObject[] noItems = Py.EmptyObjects;
        PyList items = new PyList(noItems);
        Arrays.fill(noItems, null);
        frame.setlocal("items", items);
        frame.setline(112);
        frame.setlocal("lastPositionNumber", one);
        frame.setline(113);
        frame.setlocal("check", frame.getname("None"));
        frame.setline(114);
        frame.setlocal("maxStornoPosition", zero);
        frame.setline(116);
        PyObject[] initDefaults = new PyObject[1];
        PyObject[] noDefaultItems = Py.EmptyObjects;
        PyList defaultItems = new PyList(noDefaultItems);
        Arrays.fill(noDefaultItems, null);
        initDefaults[0] = defaultItems;
        frame.setlocal("__init__", new PyFunction(frame.f_globals, initDefaults, __init__$13, (PyObject) null));
        frame.setline(126);
        frame.setlocal("__repr__", new PyFunction(frame.f_globals, Py.EmptyObjects, __repr__$15, (PyObject) null));
        frame.setline(129);
        // The double-underscore helper is stored under its mangled name _Roster__doIter, and the
        // Roster iterators call it by that name.
        frame.setlocal("_Roster__doIter", new PyFunction(frame.f_globals, Py.EmptyObjects, _Roster__doIter$16, doIterDoc));
        frame.setline(137);
        frame.setlocal("__iter__", new PyFunction(frame.f_globals, Py.EmptyObjects, __iter__$17, rosterIterDoc));
        frame.setline(144);
        frame.setlocal("vacantIter",
                new PyFunction(frame.f_globals, Py.EmptyObjects, vacantIter$18, rosterVacantIterDoc));
        frame.setline(151);
        frame.setlocal("kitIter", new PyFunction(frame.f_globals, Py.EmptyObjects, kitIter$19, rosterKitIterDoc));
        frame.setline(158);
        frame.setlocal("_Roster__findKitItem",
                new PyFunction(frame.f_globals, Py.EmptyObjects, _Roster__findKitItem$20, findKitItemDoc));
        frame.setline(175);
        frame.setlocal("findKit", new PyFunction(frame.f_globals, Py.EmptyObjects, findKit$21, findKitDoc));
        frame.setline(192);
        frame.setlocal("subtractKitEntry",
                new PyFunction(frame.f_globals, Py.EmptyObjects, subtractKitEntry$22, subtractKitEntryDoc));
        frame.setline(199);
        frame.setlocal("structureImpacts",
                new PyFunction(frame.f_globals, Py.EmptyObjects, structureImpacts$23, structureImpactsDoc));
        frame.setline(212);
        frame.setlocal("pureImpacts",
                new PyFunction(frame.f_globals, Py.EmptyObjects, pureImpacts$24, (PyObject) null));
        frame.setline(219);
        frame.setlocal("nextPositionNumber",
                new PyFunction(frame.f_globals, Py.EmptyObjects, nextPositionNumber$25, nextPositionNumberDoc));
        frame.setline(225);
        frame.setlocal("addItem", new PyFunction(frame.f_globals, Py.EmptyObjects, addItem$27, addItemDoc));
        frame.setline(232);
        // applyRate defaults campaign and discount to None; both are passed unchanged into every
        // Impact it builds.
        PyObject[] applyRateDefaults = new PyObject[2];
        applyRateDefaults[0] = frame.getname("None");
        applyRateDefaults[1] = frame.getname("None");
        frame.setlocal("applyRate",
                new PyFunction(frame.f_globals, applyRateDefaults, applyRate$28, (PyObject) null));
        return frame.getf_locals();
    }

    /**
     * Adopts the given list of items and points each item's roster at this roster, so
     * cloneWithQuantity can number clones. As in RosterItem.__init__, a falsy argument gets a
     * fresh list, so the shared empty default is never stored. The loop walks the argument rather
     * than self.items; the two are the same list whenever the argument was non-empty.
     */
    public PyObject __init__$13(PyFrame frame, ThreadState state) {
        frame.setline(117);
        if (frame.getlocal(1).__nonzero__()) {
            frame.setline(118);
            frame.getlocal(0).__setattr__("items", frame.getlocal(1));
        } else {
            frame.setline(120);
            PyObject[] noItems = Py.EmptyObjects;
            PyList items = new PyList(noItems);
            Arrays.fill(noItems, null);
            frame.getlocal(0).__setattr__("items", items);
        }
        frame.setline(121);
        PyObject itemIterator = frame.getlocal(1).__iter__();
        while (true) {
            frame.setline(121);
            PyObject item = itemIterator.__iternext__();
            if (item == null) {
                frame.setline(123);
                PyObject max = frame.getglobal("max");
                PyObject map = frame.getglobal("map");
                frame.setline(123);
                // a roster without items keeps the class's last position number
                if (frame.getlocal(1).__nonzero__()) {
                    // lastPositionNumber becomes the largest positionNumber among the top-level
                    // items, so items numbered 1, 4, 2 give 4.
                    PyObject lastPositionNumber = max.__call__(state,
                            map.__call__(state, new PyFunction(frame.f_globals, Py.EmptyObjects, f$14), frame.getlocal(1)));
                    frame.getlocal(0).__setattr__("lastPositionNumber", lastPositionNumber);
                }
                frame.setline(124);
                // maxStornoPosition is reset to 0 on every construction; getRosterByCheck
                // overwrites it afterwards from the check.
                frame.getlocal(0).__setattr__("maxStornoPosition", zero);
                frame.f_lasti = -1;
                return Py.None;
            }
            frame.setlocal(2, item);
            frame.setline(122);
            frame.getlocal(2).__setattr__("roster", frame.getlocal(0));
        }
    }

    /**
     * Key function for the max in Roster.__init__, returning an item's positionNumber.
     */
    public PyObject f$14(PyFrame frame, ThreadState state) {
        frame.setline(123);
        PyObject positionNumber = frame.getlocal(0).__getattr__("positionNumber");
        frame.f_lasti = -1;
        return positionNumber;
    }

    /**
     * The items list is the single right-hand operand of %, so each item appears through
     * RosterItem.__repr__ inside the list's own formatting.
     */
    public PyObject __repr__$15(PyFrame frame, ThreadState state) {
        frame.setline(127);
        PyObject repr = rosterReprFormat._mod(frame.getlocal(0).__getattr__("items"));
        frame.f_lasti = -1;
        return repr;
    }

    // Generator: yields everything the given RosterItem iterator produces for each top-level item
    public PyObject _Roster__doIter$16(PyFrame frame, ThreadState state) {
        try {
            PyObject itemIterator;
            PyObject item = null;
            PyObject subitemIterator = null;
            boolean nextItem;
            // f_lasti 1 resumes in the inner loop over the current item's subitems, and the
            // default branch starts the outer loop over self.items. Local 1 is the unbound
            // RosterItem method passed in, called with each item as self.
            switch (frame.f_lasti) {
                case 1:
                    {
                        Object[] savedLocals = frame.f_savedlocals;
                        itemIterator = (PyObject) savedLocals[3];
                        item = (PyObject) savedLocals[4];
                        subitemIterator = (PyObject) savedLocals[5];
                        Object generatorInput = frame.getGeneratorInput();
                        if (generatorInput instanceof PyException) {
                            throw (Throwable) generatorInput;
                        }
                        nextItem = false;
                        break;
                    }
                default:
                    {
                        frame.setline(132);
                        frame.setline(133);
                        itemIterator = frame.getlocal(0).__getattr__("items").__iter__();
                        nextItem = true;
                        break;
                    }
            }
            PyObject subitem;
            while (true) {
                // When the inner iterator runs dry, nextItem flips back so the outer loop
                // advances; an item whose method yields nothing is skipped without suspending.
                if (nextItem) {
                    frame.setline(133);
                    item = itemIterator.__iternext__();
                    if (item == null) {
                        frame.f_lasti = -1;
                        return Py.None;
                    }
                    frame.setlocal(2, item);
                    frame.setline(134);
                    // Calling the unbound method with the item works because RosterItem.__iter__,
                    // vacantIter and kitIter take only self, and each returns a generator that is
                    // then iterated here.
                    subitemIterator = frame.getlocal(1).__call__(state, frame.getlocal(2)).__iter__();
                    nextItem = false;
                    continue;
                }
                frame.setline(134);
                subitem = subitemIterator.__iternext__();
                if (subitem != null) {
                    break;
                }
                nextItem = true;
            }
            frame.setlocal(3, subitem);
            frame.setline(135);
            frame.setline(135);
            PyObject yielded = frame.getlocal(3);
            frame.f_lasti = 1;
            Object[] savedLocals = new Object[7];
            savedLocals[3] = itemIterator;
            savedLocals[4] = item;
            savedLocals[5] = subitemIterator;
            savedLocals[6] = subitem;
            frame.f_savedlocals = savedLocals;
            return yielded;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Yields every leaf of every top-level item in list order by handing RosterItem.__iter__ to
     * _Roster__doIter. Items with no children are leaves themselves, so before any split this
     * yields self.items unchanged. nextPositionNumber, structureImpacts and pureImpacts all scan
     * the roster through this iterator.
     */
    public PyObject __iter__$17(PyFrame frame, ThreadState state) {
        try {
            PyObject itemIterator;
            switch (frame.f_lasti) {
                case 1:
                    {
                        Object[] savedLocals = frame.f_savedlocals;
                        itemIterator = (PyObject) savedLocals[3];
                        Object generatorInput = frame.getGeneratorInput();
                        if (generatorInput instanceof PyException) {
                            throw (Throwable) generatorInput;
                        }
                        break;
                    }
                default:
                    {
                        frame.setline(140);
                        frame.setline(141);
                        itemIterator = frame.getlocal(0).__getattr__("_Roster__doIter")
                                .__call__(state, frame.getglobal("RosterItem").__getattr__("__iter__")).__iter__();
                        break;
                    }
            }
            frame.setline(141);
            PyObject item = itemIterator.__iternext__();
            if (item == null) {
                frame.f_lasti = -1;
                return Py.None;
            }
            frame.setlocal(1, item);
            frame.setline(142);
            frame.setline(142);
            PyObject yielded = frame.getlocal(1);
            frame.f_lasti = 1;
            Object[] savedLocals = new Object[5];
            savedLocals[3] = itemIterator;
            savedLocals[4] = item;
            frame.f_savedlocals = savedLocals;
            return yielded;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Yields the vacant leaves of all top-level items, those whose kitEntryPosition is falsy, by
     * running RosterItem.vacantIter on each item in turn.
     */
    public PyObject vacantIter$18(PyFrame frame, ThreadState state) {
        try {
            PyObject itemIterator;
            switch (frame.f_lasti) {
                case 1:
                    {
                        Object[] savedLocals = frame.f_savedlocals;
                        itemIterator = (PyObject) savedLocals[3];
                        Object generatorInput = frame.getGeneratorInput();
                        if (generatorInput instanceof PyException) {
                            throw (Throwable) generatorInput;
                        }
                        break;
                    }
                default:
                    {
                        frame.setline(147);
                        frame.setline(148);
                        itemIterator = frame.getlocal(0).__getattr__("_Roster__doIter")
                                .__call__(state, frame.getglobal("RosterItem").__getattr__("vacantIter")).__iter__();
                        break;
                    }
            }
            frame.setline(148);
            PyObject item = itemIterator.__iternext__();
            if (item == null) {
                frame.f_lasti = -1;
                return Py.None;
            }
            frame.setlocal(1, item);
            frame.setline(149);
            frame.setline(149);
            PyObject yielded = frame.getlocal(1);
            frame.f_lasti = 1;
            Object[] savedLocals = new Object[5];
            savedLocals[3] = itemIterator;
            savedLocals[4] = item;
            frame.f_savedlocals = savedLocals;
            return yielded;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Yields the leaves already assigned to a kit across the roster; applyRate uses it both to
     * collect the distinct kit entry items and to gather the leaves of each one.
     */
    public PyObject kitIter$19(PyFrame frame, ThreadState state) {
        try {
            PyObject itemIterator;
            switch (frame.f_lasti) {
                case 1:
                    {
                        Object[] savedLocals = frame.f_savedlocals;
                        itemIterator = (PyObject) savedLocals[3];
                        Object generatorInput = frame.getGeneratorInput();
                        if (generatorInput instanceof PyException) {
                            throw (Throwable) generatorInput;
                        }
                        break;
                    }
                default:
                    {
                        frame.setline(154);
                        frame.setline(155);
                        itemIterator = frame.getlocal(0).__getattr__("_Roster__doIter")
                                .__call__(state, frame.getglobal("RosterItem").__getattr__("kitIter")).__iter__();
                        break;
                    }
            }
            frame.setline(155);
            PyObject item = itemIterator.__iternext__();
            if (item == null) {
                frame.f_lasti = -1;
                return Py.None;
            }
            frame.setlocal(1, item);
            frame.setline(156);
            frame.setline(156);
            PyObject yielded = frame.getlocal(1);
            frame.f_lasti = 1;
            Object[] savedLocals = new Object[5];
            savedLocals[3] = itemIterator;
            savedLocals[4] = item;
            frame.f_savedlocals = savedLocals;
            return yielded;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Tries to cover one kit item from vacant leaves whose code is in kitItem.codes, building a
     * KitEntryItem from KitEntryPosition pieces. Local 1 is the kit item, 3 the quantity still
     * needed, 5 the amount taken from the current leaf. Each leaf gives at most its quantity minus
     * borrowed, and borrowed is raised by what was taken, so later kit items in the same findKit
     * call cannot reuse it. Every vacant leaf needs a borrowed attribute, which findKit sets
     * first.
     */
    public PyObject _Roster__findKitItem$20(PyFrame frame, ThreadState state) {
        frame.setline(162);
        frame.setline(163);
        PyObject kitEntryItemClass = frame.getglobal("KitEntryItem");
        PyObject[] kitEntryItemArgs = new PyObject[1];
        kitEntryItemArgs[0] = frame.getlocal(1);
        String[] kitEntryItemKeywords = new String[1];
        kitEntryItemKeywords[0] = "kitItem";
        PyObject result = kitEntryItemClass.__call__(state, kitEntryItemArgs, kitEntryItemKeywords);
        frame.setlocal(2, result);
        frame.setline(164);
        frame.setlocal(3, frame.getlocal(1).__getattr__("quantity"));
        frame.setline(165);
        PyObject vacantItems = frame.getlocal(0).__getattr__("vacantIter").__call__(state).__iter__();
        while (true) {
            frame.setline(165);
            PyObject rosterItem = vacantItems.__iternext__();
            if (rosterItem == null) {
                frame.setline(171);
                // Succeeds only when result.quantity() equals the requested quantity; on a partial
                // match it returns None, and the borrowed amounts it added stay on the leaves
                // until the next findKit resets them.
                PyObject complete = frame.getlocal(2).__getattr__("quantity").__call__(state)
                        ._eq(frame.getlocal(1).__getattr__("quantity"));
                if (complete.__nonzero__()) {
                    frame.setline(172);
                    PyObject found = frame.getlocal(2);
                    frame.f_lasti = -1;
                    return found;
                }
                frame.setline(173);
                PyObject none = frame.getglobal("None");
                frame.f_lasti = -1;
                return none;
            }
            frame.setlocal(4, rosterItem);
            frame.setline(166);
            // The three conditions short-circuit in order: the code matches, the quantity still
            // needed is above 0.0, and the leaf's free quantity is above 0.0; a leaf failing any
            // of them is skipped untouched.
            PyObject usable = frame.getlocal(4).__getattr__("code")._in(frame.getlocal(1).__getattr__("codes"));
            if (usable.__nonzero__()) {
                usable = frame.getlocal(3)._gt(zeroFloat);
                if (usable.__nonzero__()) {
                    usable = frame.getlocal(4).__getattr__("quantity")._sub(frame.getlocal(4).__getattr__("borrowed"))
                            ._gt(zeroFloat);
                }
            }
            if (usable.__nonzero__()) {
                frame.setline(167);
                // Worked example: a kit item of quantity 3 over two matching leaves with 2 and 5
                // free takes 2 from the first and 1 from the second, leaving quantityLeft at 0 and
                // borrowed at 2 and 1.
                frame.setlocal(5,
                        frame.getglobal("min")
                        .__call__(state,
                        frame.getlocal(4).__getattr__("quantity")._sub(frame.getlocal(4).__getattr__("borrowed")),
                        frame.getlocal(3)));
                frame.setline(168);
                PyObject addPosition = frame.getlocal(2).__getattr__("addPosition");
                PyObject kitEntryPositionClass = frame.getglobal("KitEntryPosition");
                PyObject[] positionArgs = new PyObject[3];
                positionArgs[0] = frame.getlocal(4);
                positionArgs[1] = frame.getlocal(5);
                positionArgs[2] = frame.getlocal(2);
                String[] positionKeywords = new String[3];
                positionKeywords[0] = "rosterItem";
                positionKeywords[1] = "quantity";
                positionKeywords[2] = "kitEntryItem";
                PyObject position = kitEntryPositionClass.__call__(state, positionArgs, positionKeywords);
                addPosition.__call__(state, position);
                frame.setline(169);
                frame.setlocal(3, frame.getlocal(3)._isub(frame.getlocal(5)));
                frame.setline(170);
                PyObject borrower = frame.getlocal(4);
                borrower.__setattr__("borrowed", borrower.__getattr__("borrowed")._iadd(frame.getlocal(5)));
            }
        }
    }

    /**
     * Matches a whole kit against the roster without changing its tree: it resets borrowed to 0.0
     * on every vacant leaf, then resolves each kit item in order through _Roster__findKitItem and
     * adds it to a new KitEntry. The first kit item that cannot be fully covered makes the whole
     * result None, and an empty kit yields an empty KitEntry. Local 1 is the kit, iterated
     * directly. A successful result can be handed to subtractKitEntry, which reads its positions.
     */
    public PyObject findKit$21(PyFrame frame, ThreadState state) {
        frame.setline(180);
        frame.setline(181);
        // The reset must finish before any kit item is matched, because _Roster__findKitItem reads
        // and adds to borrowed; without it, quantities reserved by an earlier call would block
        // this one.
        PyObject vacantItems = frame.getlocal(0).__getattr__("vacantIter").__call__(state).__iter__();
        while (true) {
            frame.setline(181);
            PyObject rosterItem = vacantItems.__iternext__();
            if (rosterItem == null) {
                frame.setline(183);
                // The KitEntry is created only after every vacant leaf has been reset, so matching
                // starts from zero borrowed quantity.
                frame.setlocal(3, frame.getglobal("KitEntry").__call__(state));
                frame.setline(184);
                PyObject kitItems = frame.getlocal(1).__iter__();
                while (true) {
                    frame.setline(184);
                    PyObject kitItem = kitItems.__iternext__();
                    if (kitItem == null) {
                        frame.setline(190);
                        PyObject result = frame.getlocal(3);
                        frame.f_lasti = -1;
                        return result;
                    }
                    frame.setlocal(4, kitItem);
                    frame.setline(185);
                    frame.setlocal(5,
                            frame.getlocal(0).__getattr__("_Roster__findKitItem").__call__(state, frame.getlocal(4)));
                    frame.setline(186);
                    // A falsy KitEntryItem means _Roster__findKitItem returned None; the search
                    // stops, the partly filled local KitEntry is dropped, and the borrowed amounts
                    // already added remain on the leaves.
                    if (!frame.getlocal(5).__nonzero__()) {
                        frame.setline(189);
                        PyObject none = frame.getglobal("None");
                        frame.f_lasti = -1;
                        return none;
                    }
                    frame.setline(187);
                    frame.getlocal(3).__getattr__("addItem").__call__(state, frame.getlocal(5));
                }
            }
            frame.setlocal(2, rosterItem);
            frame.setline(182);
            // borrowed is set only on vacant leaves; kit leaves are never offered to
            // _Roster__findKitItem, which also iterates vacantIter, so they need no reset.
            frame.getlocal(2).__setattr__("borrowed", zeroFloat);
        }
    }

    /**
     * Applies a kit entry to the tree: for each position it splits the position's roster item
     * through subtractKitEntryPosition. When two positions name the same leaf, the first splits it
     * and the second finds the vacant remainder; a leaf of 5 taken as 2 and then 1 ends with a kit
     * child of 2 and a child of 3, and that 3 is split into a kit child of 1 and a vacant child of
     * 2.
     */
    public PyObject subtractKitEntry$22(PyFrame frame, ThreadState state) {
        frame.setline(195);
        frame.setline(196);
        PyObject positions = frame.getlocal(1).__getattr__("positions").__call__(state).__iter__();
        while (true) {
            frame.setline(196);
            PyObject position = positions.__iternext__();
            if (position == null) {
                frame.f_lasti = -1;
                return Py.None;
            }
            frame.setlocal(2, position);
            frame.setline(197);
            // The roster item stored in the position was a vacant leaf when the kit was found;
            // subtractKitEntryPosition on it adds children beneath its first vacant leaf, which is
            // either the item itself or a remainder left by an earlier position.
            frame.getlocal(2).__getattr__("rosterItem").__getattr__("subtractKitEntryPosition")
                    .__call__(state, frame.getlocal(2));
        }
    }

    /**
     * Groups every split-off leaf under its top-level root and turns each group into one branch
     * impact. Leaves that are their own root, meaning items never split, are left out. The
     * dictionary is keyed by the root item objects; RosterItem defines no __eq__ or __hash__ here,
     * so grouping is by identity, and the output follows the dictionary's iteration order rather
     * than roster order.
     */
    public PyObject structureImpacts$23(PyFrame frame, ThreadState state) {
        frame.setline(202);
        frame.setline(203);
        PyObject[] noEntries = Py.EmptyObjects;
        PyDictionary impacts = new PyDictionary(noEntries);
        Arrays.fill(noEntries, null);
        frame.setlocal(1, impacts);
        frame.setline(204);
        PyObject items = frame.getlocal(0).__iter__();
        while (true) {
            frame.setline(204);
            PyObject item = items.__iternext__();
            if (item == null) {
                frame.setline(210);
                // List comprehension over the groups: locals 4 and 5 hold the bound append methods
                // of the outer and inner result lists and are deleted once each list is complete.
                PyObject impactList = new PyList();
                frame.setlocal(4, impactList.__getattr__("append"));
                frame.setline(210);
                PyObject groups = frame.getlocal(1).__getattr__("items").__call__(state).__iter__();
                while (true) {
                    frame.setline(210);
                    PyObject group = groups.__iternext__();
                    if (group == null) {
                        frame.setline(210);
                        frame.dellocal(4);
                        frame.f_lasti = -1;
                        return impactList;
                    }
                    PyObject[] rootAndBranches = Py.unpackSequence(group, 2);
                    frame.setlocal(3, rootAndBranches[0]);
                    frame.setlocal(7, rootAndBranches[1]);
                    frame.setline(210);
                    PyObject appendImpact = frame.getlocal(4);
                    PyObject branchImpact = frame.getglobal("Impact").__getattr__("branchImpact");
                    // The root is described by its positionNumber and code and each branch by
                    // positionNumber, quantity and sumn, so a root of quantity 5 split into 2 and
                    // 3 yields one impact with two details.
                    PyObject impactObject = frame.getglobal("ImpactObjectPosition")
                            .__call__(state, frame.getlocal(3).__getattr__("positionNumber"),
                            frame.getlocal(3).__getattr__("code"));
                    PyObject branchDetails = new PyList();
                    frame.setlocal(5, branchDetails.__getattr__("append"));
                    frame.setline(210);
                    PyObject branches = frame.getlocal(7).__iter__();
                    while (true) {
                        frame.setline(210);
                        PyObject branch = branches.__iternext__();
                        if (branch == null) {
                            frame.setline(210);
                            frame.dellocal(5);
                            appendImpact.__call__(state, branchImpact.__call__(state, impactObject, branchDetails));
                            break;
                        }
                        frame.setlocal(6, branch);
                        frame.setline(210);
                        frame.getlocal(5)
                                .__call__(state,
                                frame.getglobal("BranchDetail")
                                .__call__(state, frame.getlocal(6).__getattr__("positionNumber"),
                                frame.getlocal(6).__getattr__("quantity"), frame.getlocal(6).__getattr__("sumn")));
                    }
                }
            }
            frame.setlocal(2, item);
            frame.setline(205);
            // root() follows parent links, and an unsplit top-level item returns itself, which the
            // comparison below uses to skip it.
            frame.setlocal(3, frame.getlocal(2).__getattr__("root").__call__(state));
            frame.setline(206);
            PyObject isOwnRoot = frame.getlocal(3)._eq(frame.getlocal(2));
            // A new list is created only when the root is not yet a key, so several leaves of the
            // same root share one list.
            if (isOwnRoot.__not__().__nonzero__()) {
                frame.setline(207);
                PyObject newRoot = frame.getlocal(3)._notin(frame.getlocal(1));
                if (newRoot.__nonzero__()) {
                    frame.setline(208);
                    PyObject[] noBranches = Py.EmptyObjects;
                    PyList branchList = new PyList(noBranches);
                    Arrays.fill(noBranches, null);
                    frame.getlocal(1).__setitem__(frame.getlocal(3), branchList);
                }
                frame.setline(209);
                frame.getlocal(1).__getitem__(frame.getlocal(3)).__getattr__("append")
                        .__call__(state, frame.getlocal(2));
            }
        }
    }

    /**
     * Collects the impact of every leaf with a truthy impact, in leaf order; leaves still holding
     * the None set by __init__ are skipped, so the result is empty until impacts have been
     * assigned.
     */
    public PyObject pureImpacts$24(PyFrame frame, ThreadState state) {
        frame.setline(213);
        PyObject[] noImpacts = Py.EmptyObjects;
        PyList impacts = new PyList(noImpacts);
        Arrays.fill(noImpacts, null);
        frame.setlocal(1, impacts);
        frame.setline(214);
        PyObject items = frame.getlocal(0).__iter__();
        while (true) {
            frame.setline(214);
            PyObject item = items.__iternext__();
            if (item == null) {
                frame.setline(217);
                PyObject result = frame.getlocal(1);
                frame.f_lasti = -1;
                return result;
            }
            frame.setlocal(2, item);
            frame.setline(215);
            if (frame.getlocal(2).__getattr__("impact").__nonzero__()) {
                frame.setline(216);
                frame.getlocal(1).__getattr__("append").__call__(state, frame.getlocal(2).__getattr__("impact"));
            }
        }
    }

    /**
     * Returns one more than the largest number among the current leaves and maxStornoPosition:
     * leaves 1, 2, 5 with maxStornoPosition 7 give 8, and leaves up to 9 with maxStornoPosition 0
     * give 10. map yields a list here, so the storno value is joined with +. A split item stops
     * being a leaf, but its children carry higher numbers, so numbers keep rising.
     * lastPositionNumber plays no part.
     */
    public PyObject nextPositionNumber$25(PyFrame frame, ThreadState state) {
        frame.setline(222);
        frame.setline(223);
        PyObject max = frame.getglobal("max");
        PyObject map = frame.getglobal("map");
        frame.setline(223);
        PyObject positionNumbers = map.__call__(state, new PyFunction(frame.f_globals, Py.EmptyObjects, f$26),
                frame.getlocal(0));
        PyObject[] stornoEntry = new PyObject[1];
        stornoEntry[0] = frame.getlocal(0).__getattr__("maxStornoPosition");
        PyList stornoPositions = new PyList(stornoEntry);
        Arrays.fill(stornoEntry, null);
        // The list always holds at least the storno value, so max does not fail on a roster with
        // no leaves; the result is then maxStornoPosition + 1.
        PyObject next = max.__call__(state, positionNumbers._add(stornoPositions))._add(one);
        frame.f_lasti = -1;
        return next;
    }

    public PyObject f$26(PyFrame frame, ThreadState state) {
        frame.setline(223);
        PyObject positionNumber = frame.getlocal(0).__getattr__("positionNumber");
        frame.f_lasti = -1;
        return positionNumber;
    }

    /**
     * Appends a top-level item and raises lastPositionNumber to the item's number when that is
     * larger; with last 4 and a new item numbered 2 the value stays 4.
     */
    public PyObject addItem$27(PyFrame frame, ThreadState state) {
        frame.setline(228);
        frame.setline(229);
        // The item is appended at the top level, so it becomes a separate root for root(),
        // structureImpacts and the roster iterators.
        frame.getlocal(0).__getattr__("items").__getattr__("append").__call__(state, frame.getlocal(1));
        frame.setline(230);
        PyObject max = frame.getglobal("max");
        PyObject[] positionNumbers = new PyObject[2];
        positionNumbers[0] = frame.getlocal(0).__getattr__("lastPositionNumber");
        positionNumbers[1] = frame.getlocal(1).__getattr__("positionNumber");
        PyList positionList = new PyList(positionNumbers);
        Arrays.fill(positionNumbers, null);
        PyObject lastPositionNumber = max.__call__(state, positionList);
        frame.getlocal(0).__setattr__("lastPositionNumber", lastPositionNumber);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Prices every kit leaf with a pure Impact and records the rate used. Locals: 1 is
     * kitDiscountRate, 2 campaign, 3 discount, 4 a dict used as a set of distinct kit entry items,
     * 7 the leaves of the current entry, 8 its rate. discountRateForItem picks a rate per kit
     * item, and a falsy rate leaves those leaves untouched. A SUM rate spreads one value across
     * the leaves; any other rate asks getAbsoluteValue for each leaf from its sumn and self.check.
     */
    public PyObject applyRate$28(PyFrame frame, ThreadState state) {
        frame.setline(233);
        frame.getglobal("log").__getattr__("debug").__call__(state, applyingRatesMessage);
        frame.setline(234);
        PyObject[] noEntries = Py.EmptyObjects;
        PyDictionary kitEntryItems = new PyDictionary(noEntries);
        Arrays.fill(noEntries, null);
        frame.setlocal(4, kitEntryItems);
        frame.setline(236);
        PyObject kitItems = frame.getlocal(0).__getattr__("kitIter").__call__(state).__iter__();
        while (true) {
            frame.setline(236);
            PyObject kitItem = kitItems.__iternext__();
            if (kitItem == null) {
                frame.setline(238);
                // Logged with a separate argument, so the dict is only rendered when debug logging
                // is enabled.
                frame.getglobal("log").__getattr__("debug").__call__(state, kitEntryItemsLogFormat, frame.getlocal(4));
                frame.setline(239);
                PyObject entries = frame.getlocal(4).__getattr__("items").__call__(state).__iter__();
                kitEntries: while (true) {
                    frame.setline(239);
                    PyObject entry = entries.__iternext__();
                    if (entry == null) {
                        frame.f_lasti = -1;
                        return Py.None;
                    }
                    PyObject[] entryPair = Py.unpackSequence(entry, 2);
                    // The kit entry item goes into closure cell 0 rather than a plain local, so
                    // the filter lambda f$29 reads the value of the current iteration.
                    frame.setderef(0, entryPair[0]);
                    frame.setlocal(6, entryPair[1]);
                    frame.setline(241);
                    PyObject filter = frame.getglobal("filter");
                    frame.setline(241);
                    PyObject[] closure = new PyObject[1];
                    closure[0] = frame.getclosure(0);
                    // filter runs eagerly and returns a list here, which allows len and repeated
                    // iteration over local 7 below; it walks kitIter again and keeps the leaves
                    // whose kitEntryPosition.kitEntryItem equals the current one.
                    frame.setlocal(7,
                            filter.__call__(state, new PyFunction(frame.f_globals, Py.EmptyObjects, f$29, closure),
                            frame.getlocal(0).__getattr__("kitIter").__call__(state)));
                    frame.setline(242);
                    frame.getglobal("log").__getattr__("debug").__call__(state, kitDiscountRateLogFormat, frame.getlocal(1));
                    frame.setline(243);
                    frame.setlocal(8,
                            frame.getlocal(1).__getattr__("discountRateForItem")
                            .__call__(state, frame.getderef(0).__getattr__("kitItem")));
                    frame.setline(244);
                    frame.getglobal("log").__getattr__("debug").__call__(state, discountRateLogFormat, frame.getlocal(8));
                    frame.setline(245);
                    if (frame.getlocal(8).__nonzero__()) {
                        frame.setline(246);
                        PyObject isSumRate = frame.getlocal(8).__getattr__("type")
                                ._eq(frame.getglobal("DiscountRateType").__getattr__("SUM"));
                        if (isSumRate.__nonzero__()) {
                            // A fixed sum is spread over the items in proportion to their sums;
                            // the last item takes the rounding remainder
                            frame.setline(247);
                            frame.setlocal(9, frame.getlocal(8).__getattr__("value"));
                            frame.setline(248);
                            PyObject sum = frame.getglobal("sum");
                            PyObject map = frame.getglobal("map");
                            frame.setline(248);
                            frame.setlocal(10,
                                    sum.__call__(state,
                                    map.__call__(state, new PyFunction(frame.f_globals, Py.EmptyObjects, f$30),
                                    frame.getlocal(7))));
                            frame.setline(249);
                            frame.setlocal(11, frame.getlocal(9));
                            frame.setline(250);
                            // Worked example: a value of 10 over leaves with sumn 1, 1, 1 gives
                            // round(10 * 1 / 3, 2) = 3.33 twice, and the last leaf takes leftSk,
                            // about 3.34, so the pieces add up to 10. A single leaf takes the
                            // whole value with no division; with two or more leaves, a total sumn
                            // of 0 makes the division fail.
                            PyObject indexedItems = frame.getglobal("enumerate").__call__(state, frame.getlocal(7))
                                    .__iter__();
                            while (true) {
                                frame.setline(250);
                                PyObject indexedItem = indexedItems.__iternext__();
                                if (indexedItem == null) {
                                    frame.setline(256);
                                    // Only while __debug__ is on, it asserts that the remainder is
                                    // within epsilon of zero after the last leaf took it; the loop
                                    // then moves straight to the next kit entry item, skipping the
                                    // per-leaf branch below.
                                    if (frame.getglobal("__debug__").__nonzero__()) {
                                        PyObject fullyDistributed = frame.getglobal("abs").__call__(state, frame.getlocal(11))
                                                ._lt(epsilon);
                                        if (!fullyDistributed.__nonzero__()) {
                                            throw Py.makeException(frame.getglobal("AssertionError"), Py.None);
                                        }
                                    }
                                    continue kitEntries;
                                }
                                PyObject[] indexAndItem = Py.unpackSequence(indexedItem, 2);
                                frame.setlocal(12, indexAndItem[0]);
                                frame.setlocal(13, indexAndItem[1]);
                                frame.setline(251);
                                frame.setline(251);
                                // Every leaf but the last gets its proportional share rounded to 2
                                // places, and the last gets whatever is left, which absorbs the
                                // rounding error.
                                PyObject notLast = frame.getlocal(12)
                                        ._lt(frame.getglobal("len").__call__(state, frame.getlocal(7))._sub(one));
                                frame.setlocal(14,
                                        notLast.__nonzero__()
                                        ? frame.getglobal("round")
                                        .__call__(state,
                                        frame.getlocal(9)._mul(frame.getlocal(13).__getattr__("sumn"))
                                        ._div(frame.getlocal(10)), two) : frame.getlocal(11));
                                frame.setline(253);
                                PyObject impactClass = frame.getglobal("Impact");
                                PyObject[] impactArgs = new PyObject[6];
                                // The Impact is built entirely by keyword: PURE type, the campaign
                                // and discount passed to applyRate, the computed absolute value,
                                // an ImpactObjectPosition with the leaf's position and code, and
                                // the leaf's quantity.
                                impactArgs[0] = frame.getglobal("ImpactType").__getattr__("PURE");
                                impactArgs[1] = frame.getlocal(2);
                                impactArgs[2] = frame.getlocal(3);
                                impactArgs[3] = frame.getlocal(14);
                                PyObject positionClass = frame.getglobal("ImpactObjectPosition");
                                PyObject[] positionArgs = new PyObject[2];
                                positionArgs[0] = frame.getlocal(13).__getattr__("positionNumber");
                                positionArgs[1] = frame.getlocal(13).__getattr__("code");
                                String[] positionKeywords = new String[2];
                                positionKeywords[0] = "positionNumber";
                                positionKeywords[1] = "code";
                                impactArgs[4] = positionClass.__call__(state, positionArgs, positionKeywords);
                                impactArgs[5] = frame.getlocal(13).__getattr__("quantity");
                                String[] impactKeywords = new String[6];
                                impactKeywords[0] = "type";
                                impactKeywords[1] = "campaign";
                                impactKeywords[2] = "discount";
                                impactKeywords[3] = "absoluteValue";
                                impactKeywords[4] = "impactObject";
                                impactKeywords[5] = "qty";
                                PyObject impact = impactClass.__call__(state, impactArgs, impactKeywords);
                                // The impact and rate overwrite whatever the leaf held before, so
                                // running applyRate again keeps only the latest result per leaf.
                                frame.getlocal(13).__setattr__("impact", impact);
                                frame.setline(254);
                                frame.getlocal(13).__setattr__("discountRate", frame.getlocal(8));
                                frame.setline(255);
                                // leftSk shrinks by each assigned share, so after the last leaf
                                // takes all of it the remainder is zero up to float error.
                                frame.setlocal(11, frame.getlocal(11)._isub(frame.getlocal(14)));
                            }
                        }
                        frame.setline(258);
                        // Non-SUM rates: each leaf's absolute value comes from getAbsoluteValue
                        // with its own sumn and the roster's check, so leaves are priced
                        // independently and there is no remainder to carry.
                        PyObject rosterItems = frame.getlocal(7).__iter__();
                        while (true) {
                            frame.setline(258);
                            PyObject rosterItem = rosterItems.__iternext__();
                            if (rosterItem == null) {
                                break;
                            }
                            frame.setlocal(13, rosterItem);
                            frame.setline(260);
                            PyObject impactClass = frame.getglobal("Impact");
                            PyObject[] impactArgs = new PyObject[6];
                            impactArgs[0] = frame.getglobal("ImpactType").__getattr__("PURE");
                            impactArgs[1] = frame.getlocal(2);
                            impactArgs[2] = frame.getlocal(3);
                            impactArgs[3] = frame.getlocal(8).__getattr__("getAbsoluteValue")
                                    .__call__(state, frame.getlocal(13).__getattr__("sumn"),
                                    frame.getlocal(0).__getattr__("check"));
                            PyObject positionClass = frame.getglobal("ImpactObjectPosition");
                            PyObject[] positionArgs = new PyObject[2];
                            positionArgs[0] = frame.getlocal(13).__getattr__("positionNumber");
                            positionArgs[1] = frame.getlocal(13).__getattr__("code");
                            String[] positionKeywords = new String[2];
                            positionKeywords[0] = "positionNumber";
                            positionKeywords[1] = "code";
                            impactArgs[4] = positionClass.__call__(state, positionArgs, positionKeywords);
                            impactArgs[5] = frame.getlocal(13).__getattr__("quantity");
                            String[] impactKeywords = new String[6];
                            impactKeywords[0] = "type";
                            impactKeywords[1] = "campaign";
                            impactKeywords[2] = "discount";
                            impactKeywords[3] = "absoluteValue";
                            impactKeywords[4] = "impactObject";
                            impactKeywords[5] = "qty";
                            PyObject impact = impactClass.__call__(state, impactArgs, impactKeywords);
                            frame.getlocal(13).__setattr__("impact", impact);
                            frame.setline(261);
                            frame.getlocal(13).__setattr__("discountRate", frame.getlocal(8));
                        }
                    }
                }
            }
            frame.setlocal(5, kitItem);
            frame.setline(237);
            // Each distinct kit entry item is stored once with the value 1, so a kit item spread
            // over several leaves is priced once as a group.
            frame.getlocal(4)
                    .__setitem__(frame.getlocal(5).__getattr__("kitEntryPosition").__getattr__("kitEntryItem"), one);
        }
    }

    /**
     * Filter predicate that closes over the current kit entry item: it is true when a leaf's
     * kitEntryPosition.kitEntryItem equals it. It only receives leaves from kitIter, so
     * kitEntryPosition is always set when it runs.
     */
    public PyObject f$29(PyFrame frame, ThreadState state) {
        frame.setline(241);
        PyObject sameKitEntryItem = frame.getlocal(0).__getattr__("kitEntryPosition").__getattr__("kitEntryItem")
                ._eq(frame.getderef(0));
        frame.f_lasti = -1;
        return sameKitEntryItem;
    }

    /**
     * Key for the total in the SUM branch of applyRate, returning a leaf's sumn.
     */
    public PyObject f$30(PyFrame frame, ThreadState state) {
        frame.setline(248);
        PyObject sumn = frame.getlocal(0).__getattr__("sumn");
        frame.f_lasti = -1;
        return sumn;
    }

    /**
     * Class body holding one factory; the staticmethod wrapping means it is called without an
     * instance and its single parameter is the check.
     */
    public PyObject RosterFactory$31(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setline(264);
        PyFunction getRosterByCheck = new PyFunction(frame.f_globals, Py.EmptyObjects, getRosterByCheck$32, (PyObject) null);
        frame.setlocal("getRosterByCheck", frame.getname("staticmethod").__call__(state, getRosterByCheck));
        return frame.getf_locals();
    }

    /**
     * Builds a Roster from a check mapping: each entry of check['goodsitems'] becomes a top-level
     * RosterItem from its posnum, code, cquant and sumn values, passed positionally as
     * positionNumber, code, quantity and sumn. maxStornoPosition is set last to the largest posnum
     * in check['stornoitems'], replacing the 0 set by the Roster constructor.
     */
    public PyObject getRosterByCheck$32(PyFrame frame, ThreadState state) {
        frame.setline(266);
        PyObject rosterClass = frame.getglobal("Roster");
        PyObject rosterItems = new PyList();
        // Locals: 1 is the roster, while 2 and 4 hold the bound append methods of the two list
        // comprehensions and are deleted when each list is complete.
        frame.setlocal(2, rosterItems.__getattr__("append"));
        frame.setline(266);
        // check must support item access for goodsitems and a get method for stornoitems, and each
        // goods entry needs all four keys; a missing key raises KeyError.
        PyObject goodsItems = frame.getlocal(0).__getitem__(goodsItemsKey).__iter__();
        while (true) {
            frame.setline(266);
            PyObject goodsItem = goodsItems.__iternext__();
            if (goodsItem == null) {
                frame.setline(266);
                frame.dellocal(2);
                frame.setlocal(1, rosterClass.__call__(state, rosterItems));
                frame.setline(267);
                PyObject max = frame.getglobal("max");
                PyObject stornoPositions = new PyList();
                frame.setlocal(4, stornoPositions.__getattr__("append"));
                frame.setline(267);
                PyObject get = frame.getlocal(0).__getattr__("get");
                // A missing storno list falls back to a single entry with posnum 0, so max always
                // has at least one value and maxStornoPosition becomes 0.
                PyObject[] defaultStornoItems = new PyObject[1];
                PyObject[] defaultStornoEntry = new PyObject[2];
                defaultStornoEntry[0] = posnumKey;
                defaultStornoEntry[1] = zero;
                PyDictionary defaultStornoItem = new PyDictionary(defaultStornoEntry);
                Arrays.fill(defaultStornoEntry, null);
                defaultStornoItems[0] = defaultStornoItem;
                PyList defaultStornoList = new PyList(defaultStornoItems);
                Arrays.fill(defaultStornoItems, null);
                PyObject checkStornoItems = get.__call__(state, stornoItemsKey, defaultStornoList);
                // an empty storno list counts as a missing one
                PyObject stornoItems = (checkStornoItems.__nonzero__() ? checkStornoItems : defaultStornoList).__iter__();
                while (true) {
                    frame.setline(267);
                    PyObject stornoItem = stornoItems.__iternext__();
                    if (stornoItem == null) {
                        frame.setline(267);
                        frame.dellocal(4);
                        // With storno positions 3 and 7 the result is 7, which nextPositionNumber
                        // then respects, so clones are numbered above every storno line.
                        PyObject maxStornoPosition = max.__call__(state, stornoPositions);
                        frame.getlocal(1).__setattr__("maxStornoPosition", maxStornoPosition);
                        frame.setline(268);
                        PyObject roster = frame.getlocal(1);
                        frame.f_lasti = -1;
                        return roster;
                    }
                    frame.setlocal(5, stornoItem);
                    frame.setline(267);
                    frame.getlocal(4).__call__(state, frame.getlocal(5).__getitem__(posnumKey));
                }
            }
            frame.setlocal(3, goodsItem);
            frame.setline(266);
            frame.getlocal(2)
                    .__call__(state,
                    frame.getglobal("RosterItem")
                    .__call__(state, frame.getlocal(3).__getitem__(posnumKey), frame.getlocal(3).__getitem__(codeKey),
                    frame.getlocal(3).__getitem__(cquantKey), frame.getlocal(3).__getitem__(sumnKey)));
        }
    }

    /**
     * Interns every string constant, builds the numeric constants and creates one PyCode per body.
     * Each Py.newCode call gives the argument count, the local names in slot order, the function
     * name, its index for call_function, any cell and free variable names, and flags. Generator
     * bodies carry 4129 instead of 4097, the extra 0x20 bit being the standard generator flag; the
     * module and class bodies use 4096 and run with dict-based locals.
     */
    public roster$py(String filename) {
        roster$py.self = this;
        findKitDoc = PyString.fromInterned("");
        rosterReprFormat = PyString.fromInterned("Roster(items=%s)");
        applyingRatesMessage = PyString.fromInterned("applying rates");
        discountRateLogFormat = PyString.fromInterned("discount rate: %s");
        kitEntryItemsLogFormat = PyString.fromInterned("kitEntryItems: %s");
        codeKey = PyString.fromInterned("code");
        rosterKitIterDoc = PyString.fromInterned("");
        rosterDoc = PyString.fromInterned("");
        rosterItemReprFormat = PyString.fromInterned("RosterItem(positionNumber=%d,code=%s,quantity=%.3f,sumn=%.2f,%s)");
        kitDiscountRateLogFormat = PyString.fromInterned("kit discount rate: %s");
        rosterItemIterDoc = PyString.fromInterned("");
        goodsItemsKey = PyString.fromInterned("goodsitems");
        vacantItemLabel = PyString.fromInterned("vacant item");
        doIterDoc = PyString.fromInterned("");
        subtractKitEntryDoc = PyString.fromInterned("");
        defaultCode = PyString.fromInterned("1");
        stornoItemsKey = PyString.fromInterned("stornoitems");
        rosterVacantIterDoc = PyString.fromInterned("");
        posnumKey = PyString.fromInterned("posnum");
        rosterItemKitIterDoc = PyString.fromInterned("");
        structureImpactsDoc = PyString.fromInterned("");
        findKitItemDoc = PyString.fromInterned("");
        rosterItemVacantIterDoc = PyString.fromInterned("");
        rosterItemDoc = PyString.fromInterned("");
        sourcePath = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/roster.py");
        rootDoc = PyString.fromInterned("");
        cquantKey = PyString.fromInterned("cquant");
        moduleDoc = PyString.fromInterned("");
        nextPositionNumberDoc = PyString.fromInterned("");
        sumnKey = PyString.fromInterned("sumn");
        rosterIterDoc = PyString.fromInterned("");
        loggerName = PyString.fromInterned("Campaign");
        two = Py.newInteger(2);
        one = Py.newInteger(1);
        oneFloat = Py.newFloat(1.0);
        zero = Py.newInteger(0);
        zeroFloat = Py.newFloat(0.0);
        epsilon = Py.newFloat(0.0001);
        addItemDoc = PyString.fromInterned("");
        // The module code takes no arguments and is the one getMain returns.
        f$0 = Py.newCode(0, new String[0], filename, "<module>", 0, false, false, roster$py.self, 0, null, null, 0, 4096);
        RosterItem$1 = Py.newCode(0, new String[0], filename, "RosterItem", 15, false, false, roster$py.self, 1, null,
                null, 0, 4096);
        String[] initVarNames = new String[9];
        initVarNames[0] = "self";
        initVarNames[1] = "positionNumber";
        initVarNames[2] = "code";
        initVarNames[3] = "quantity";
        initVarNames[4] = "sumn";
        initVarNames[5] = "children";
        initVarNames[6] = "kitEntryPosition";
        initVarNames[7] = "parent";
        initVarNames[8] = "roster";
        // Nine local slots, self plus eight parameters with defaults, in the order __init__$2
        // reads them with getlocal.
        __init__$2 = Py.newCode(9, initVarNames, filename, "__init__", 32, false, false, roster$py.self, 2, null, null,
                0, 4097);
        String[] reprVarNames = new String[1];
        reprVarNames[0] = "self";
        __repr__$3 = Py.newCode(1, reprVarNames, filename, "__repr__", 47, false, false, roster$py.self, 3, null, null,
                0, 4097);
        String[] iterVarNames = new String[3];
        iterVarNames[0] = "self";
        iterVarNames[1] = "child";
        iterVarNames[2] = "item";
        // Local slots 1 and 2 are the loop child and leaf item that __iter__$4 stores with
        // setlocal.
        __iter__$4 = Py.newCode(1, iterVarNames, filename, "__iter__", 51, false, false, roster$py.self, 4, null, null,
                0, 4129);
        String[] vacantIterVarNames = new String[2];
        vacantIterVarNames[0] = "self";
        vacantIterVarNames[1] = "item";
        vacantIter$5 = Py.newCode(1, vacantIterVarNames, filename, "vacantIter", 63, false, false, roster$py.self, 5,
                null, null, 0, 4129);
        String[] kitIterVarNames = new String[2];
        kitIterVarNames[0] = "self";
        kitIterVarNames[1] = "item";
        kitIter$6 = Py.newCode(1, kitIterVarNames, filename, "kitIter", 71, false, false, roster$py.self, 6, null, null, 0,
                4129);
        String[] rootVarNames = new String[1];
        rootVarNames[0] = "self";
        root$7 = Py.newCode(1, rootVarNames, filename, "root", 79, false, false, roster$py.self, 7, null, null, 0, 4097);
        String[] firstVacantItemVarNames = new String[2];
        firstVacantItemVarNames[0] = "self";
        firstVacantItemVarNames[1] = "item";
        firstVacantItem$8 = Py.newCode(1, firstVacantItemVarNames, filename, "firstVacantItem", 85, false, false,
                roster$py.self, 8, null, null, 0, 4097);
        String[] subtractPositionVarNames = new String[3];
        subtractPositionVarNames[0] = "self";
        subtractPositionVarNames[1] = "kitEntryPosition";
        subtractPositionVarNames[2] = "pos";
        subtractKitEntryPosition$9 = Py.newCode(2, subtractPositionVarNames, filename, "subtractKitEntryPosition", 89,
                false, false, roster$py.self, 9, null, null, 0, 4097);
        String[] isPartOfKitVarNames = new String[1];
        isPartOfKitVarNames[0] = "self";
        isPartOfKit$10 = Py.newCode(1, isPartOfKitVarNames, filename, "isPartOfKit", 95, false, false, roster$py.self, 10, null,
                null, 0, 4097);
        String[] cloneVarNames = new String[6];
        cloneVarNames[0] = "self";
        cloneVarNames[1] = "quantity";
        cloneVarNames[2] = "kwargs";
        cloneVarNames[3] = "newItem";
        cloneVarNames[4] = "argname";
        cloneVarNames[5] = "argval";
        // Registered with the keyword-arguments flag set, so extra keywords arrive as a dict in
        // slot 2 while quantity stays positional in slot 1.
        cloneWithQuantity$11 = Py.newCode(3, cloneVarNames, filename, "cloneWithQuantity", 98, false, true,
                roster$py.self, 11, null, null, 0, 4097);
        Roster$12 = Py.newCode(0, new String[0], filename, "Roster", 106, false, false, roster$py.self, 12, null, null,
                0, 4096);
        String[] rosterInitVarNames = new String[3];
        rosterInitVarNames[0] = "self";
        rosterInitVarNames[1] = "items";
        rosterInitVarNames[2] = "item";
        __init__$13 = Py.newCode(2, rosterInitVarNames, filename, "__init__", 116, false, false, roster$py.self, 13,
                null, null, 0, 4097);
        String[] positionLambdaVarNames = new String[1];
        positionLambdaVarNames[0] = "";
        f$14 = Py.newCode(1, positionLambdaVarNames, filename, "<lambda>", 123, false, false, roster$py.self, 14, null,
                null, 0, 4097);
        String[] rosterReprVarNames = new String[1];
        rosterReprVarNames[0] = "self";
        __repr__$15 = Py.newCode(1, rosterReprVarNames, filename, "__repr__", 126, false, false, roster$py.self, 15,
                null, null, 0, 4097);
        String[] doIterVarNames = new String[4];
        doIterVarNames[0] = "self";
        doIterVarNames[1] = "iterator";
        doIterVarNames[2] = "item";
        doIterVarNames[3] = "subitem";
        _Roster__doIter$16 = Py.newCode(2, doIterVarNames, filename, "_Roster__doIter", 129, false, false,
                roster$py.self, 16, null, null, 0, 4129);
        String[] rosterIterVarNames = new String[2];
        rosterIterVarNames[0] = "self";
        rosterIterVarNames[1] = "";
        __iter__$17 = Py.newCode(1, rosterIterVarNames, filename, "__iter__", 137, false, false, roster$py.self, 17,
                null, null, 0, 4129);
        String[] rosterVacantIterVarNames = new String[2];
        rosterVacantIterVarNames[0] = "self";
        rosterVacantIterVarNames[1] = "";
        vacantIter$18 = Py.newCode(1, rosterVacantIterVarNames, filename, "vacantIter", 144, false, false,
                roster$py.self, 18, null, null, 0, 4129);
        String[] rosterKitIterVarNames = new String[2];
        rosterKitIterVarNames[0] = "self";
        rosterKitIterVarNames[1] = "";
        kitIter$19 = Py.newCode(1, rosterKitIterVarNames, filename, "kitIter", 151, false, false, roster$py.self, 19, null,
                null, 0, 4129);
        String[] findKitItemVarNames = new String[6];
        findKitItemVarNames[0] = "self";
        findKitItemVarNames[1] = "";
        findKitItemVarNames[2] = "result";
        findKitItemVarNames[3] = "quantityLeft";
        findKitItemVarNames[4] = "rosterItem";
        findKitItemVarNames[5] = "quantityAdd";
        _Roster__findKitItem$20 = Py.newCode(2, findKitItemVarNames, filename, "_Roster__findKitItem", 158, false,
                false, roster$py.self, 20, null, null, 0, 4097);
        String[] findKitVarNames = new String[6];
        findKitVarNames[0] = "self";
        findKitVarNames[1] = "";
        findKitVarNames[2] = "rosterItem";
        findKitVarNames[3] = "result";
        findKitVarNames[4] = "";
        findKitVarNames[5] = "kitEntryItem";
        findKit$21 = Py.newCode(2, findKitVarNames, filename, "findKit", 175, false, false, roster$py.self, 21, null, null, 0,
                4097);
        String[] subtractKitEntryVarNames = new String[3];
        subtractKitEntryVarNames[0] = "self";
        subtractKitEntryVarNames[1] = "kitEntry";
        subtractKitEntryVarNames[2] = "position";
        subtractKitEntry$22 = Py.newCode(2, subtractKitEntryVarNames, filename, "subtractKitEntry", 192, false, false,
                roster$py.self, 22, null, null, 0, 4097);
        String[] structureImpactsVarNames = new String[8];
        structureImpactsVarNames[0] = "self";
        structureImpactsVarNames[1] = "impacts";
        structureImpactsVarNames[2] = "item";
        structureImpactsVarNames[3] = "root";
        // The two slots with bracketed names hold the temporary append methods of the nested list
        // comprehension.
        structureImpactsVarNames[4] = "_[210_17]";
        structureImpactsVarNames[5] = "_[210_92]";
        structureImpactsVarNames[6] = "";
        structureImpactsVarNames[7] = "branches";
        structureImpacts$23 = Py.newCode(1, structureImpactsVarNames, filename, "structureImpacts", 199, false, false,
                roster$py.self, 23, null, null, 0, 4097);
        String[] pureImpactsVarNames = new String[3];
        pureImpactsVarNames[0] = "self";
        pureImpactsVarNames[1] = "impacts";
        pureImpactsVarNames[2] = "item";
        pureImpacts$24 = Py.newCode(1, pureImpactsVarNames, filename, "pureImpacts", 212, false, false, roster$py.self,
                24, null, null, 0, 4097);
        String[] nextPositionVarNames = new String[1];
        nextPositionVarNames[0] = "self";
        nextPositionNumber$25 = Py.newCode(1, nextPositionVarNames, filename, "nextPositionNumber", 219, false, false,
                roster$py.self, 25, null, null, 0, 4097);
        String[] nextPositionLambdaVarNames = new String[1];
        nextPositionLambdaVarNames[0] = "";
        f$26 = Py.newCode(1, nextPositionLambdaVarNames, filename, "<lambda>", 223, false, false, roster$py.self, 26,
                null, null, 0, 4097);
        String[] addItemVarNames = new String[2];
        addItemVarNames[0] = "self";
        addItemVarNames[1] = "item";
        addItem$27 = Py.newCode(2, addItemVarNames, filename, "addItem", 225, false, false, roster$py.self, 27, null,
                null, 0, 4097);
        String[] applyRateVarNames = new String[16];
        applyRateVarNames[0] = "self";
        applyRateVarNames[1] = "kitDiscountRate";
        applyRateVarNames[2] = "campaign";
        applyRateVarNames[3] = "discount";
        applyRateVarNames[4] = "kitEntryItems";
        applyRateVarNames[5] = "item";
        applyRateVarNames[6] = "_";
        applyRateVarNames[7] = "rosterItems";
        applyRateVarNames[8] = "discountRate";
        applyRateVarNames[9] = "totalSk";
        applyRateVarNames[10] = "totalSumn";
        applyRateVarNames[11] = "leftSk";
        applyRateVarNames[12] = "idx";
        applyRateVarNames[13] = "";
        applyRateVarNames[14] = "";
        applyRateVarNames[15] = "kitEntryItem";
        // kitEntryItem is a cell variable of applyRate, deref slot 0, and the matching free
        // variable of the lambda f$29, which is how the filter predicate sees the current loop
        // value.
        String[] applyRateCellVars = new String[1];
        applyRateCellVars[0] = "kitEntryItem";
        applyRate$28 = Py.newCode(4, applyRateVarNames, filename, "applyRate", 232, false, false, roster$py.self, 28,
                applyRateCellVars, null, 1, 4097);
        String[] kitFilterVarNames = new String[1];
        kitFilterVarNames[0] = "";
        String[] kitFilterFreeVars = new String[1];
        kitFilterFreeVars[0] = "kitEntryItem";
        f$29 = Py.newCode(1, kitFilterVarNames, filename, "<lambda>", 241, false, false, roster$py.self, 29, null,
                kitFilterFreeVars, 0, 4097);
        String[] sumnLambdaVarNames = new String[1];
        sumnLambdaVarNames[0] = "";
        f$30 = Py.newCode(1, sumnLambdaVarNames, filename, "<lambda>", 248, false, false, roster$py.self, 30, null,
                null, 0, 4097);
        RosterFactory$31 = Py.newCode(0, new String[0], filename, "RosterFactory", 263, false, false, roster$py.self,
                31, null, null, 0, 4096);
        // Slot 0 is check with no self, matching the staticmethod wrapping in the RosterFactory
        // body.
        String[] getRosterByCheckVarNames = new String[6];
        getRosterByCheckVarNames[0] = "check";
        getRosterByCheckVarNames[1] = "result";
        getRosterByCheckVarNames[2] = "_[266_25]";
        getRosterByCheckVarNames[3] = "";
        getRosterByCheckVarNames[4] = "_[267_41]";
        getRosterByCheckVarNames[5] = "";
        getRosterByCheck$32 = Py.newCode(1, getRosterByCheckVarNames, filename, "getRosterByCheck", 264, false, false,
                roster$py.self, 32, null, null, 0, 4097);
    }

    /**
     * Gives the runtime the module body f$0 to execute when the module is imported.
     */
    public PyCode getMain() {
        return f$0;
    }

    /**
     * Runs the module as a script through a simple bootstrap around its main code.
     */
    public static void main(String[] args) throws Exception {
        Py.runMain(CodeLoader.createSimpleBootstrap(new roster$py("sybenix/roster$py").getMain()), args);
    }

    /**
     * Lets the runtime construct this table reflectively, passing a filename to the constructor
     * that builds the code objects.
     */
    public static CodeBootstrap getCodeBootstrap() {
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(roster$py.class);
    }

    /**
     * Routes a call for a code object to the Java method with the same index; the indexes match
     * those given to Py.newCode in the constructor, and an unknown index returns null.
     */
    public PyObject call_function(int index, PyFrame frame, ThreadState state) {
        switch (index) {
            case 0:
                return f$0(frame, state);
            case 1:
                return RosterItem$1(frame, state);
            case 2:
                return __init__$2(frame, state);
            case 3:
                return __repr__$3(frame, state);
            case 4:
                return __iter__$4(frame, state);
            case 5:
                return vacantIter$5(frame, state);
            case 6:
                return kitIter$6(frame, state);
            case 7:
                return root$7(frame, state);
            case 8:
                return firstVacantItem$8(frame, state);
            case 9:
                return subtractKitEntryPosition$9(frame, state);
            case 10:
                return isPartOfKit$10(frame, state);
            case 11:
                return cloneWithQuantity$11(frame, state);
            case 12:
                return Roster$12(frame, state);
            case 13:
                return __init__$13(frame, state);
            case 14:
                return f$14(frame, state);
            case 15:
                return __repr__$15(frame, state);
            case 16:
                return _Roster__doIter$16(frame, state);
            case 17:
                return __iter__$17(frame, state);
            case 18:
                return vacantIter$18(frame, state);
            case 19:
                return kitIter$19(frame, state);
            case 20:
                return _Roster__findKitItem$20(frame, state);
            case 21:
                return findKit$21(frame, state);
            case 22:
                return subtractKitEntry$22(frame, state);
            case 23:
                return structureImpacts$23(frame, state);
            case 24:
                return pureImpacts$24(frame, state);
            case 25:
                return nextPositionNumber$25(frame, state);
            case 26:
                return f$26(frame, state);
            case 27:
                return addItem$27(frame, state);
            case 28:
                return applyRate$28(frame, state);
            case 29:
                return f$29(frame, state);
            case 30:
                return f$30(frame, state);
            case 31:
                return RosterFactory$31(frame, state);
            case 32:
                return getRosterByCheck$32(frame, state);
            default:
                return null;
        }
    }

    // Rethrows any throwable unchecked so generator bodies can propagate Python exceptions
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

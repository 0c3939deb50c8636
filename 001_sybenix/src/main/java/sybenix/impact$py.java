/*
 * Models discount impacts as Python classes run on the Jython runtime: an Impact carries a type,
 * an absolute value, a quantity and a target object, an ImpactGroup holds a list of them, and
 * aggregateImpact merges or picks groups by an InteractionType. Each Python function and class
 * body is one Java method, reached through call_function by the id its PyCode got in the
 * constructor, which must therefore run before moduleBody. Within a group, addImpact turns a PURE
 * impact at a branched position into per-detail copies, and both distribution methods split a
 * value proportionally, rounding shares to two places and giving the last share the remainder.
 */
package sybenix;

import org.python.compiler.APIVersion;
import org.python.compiler.MTime;
import org.python.core.CodeBootstrap;
import org.python.core.CodeLoader;
import org.python.core.Py;
import org.python.core.PyCode;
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
 * Runtime metadata read when the class is loaded: the code API level this class targets and a
 * source modification time in epoch milliseconds.
 */
@APIVersion(32)
@MTime(1749642840000L)
public class impact$py extends PyFunctionTable implements PyRunnable {
    /**
     * The single function table: the constructor stores itself here before building any PyCode,
     * and every code object names it as the receiver of call_function, so the most recently built
     * instance serves all calls.
     */
    static impact$py instance;
    /**
     * Interned strings and small integers used by the bodies; the constructor assigns each one and
     * the bodies only read them, so they stay null until an instance has been built.
     */
    static PyString impactDoc;
    static PyString addToResultLogMessage;
    static PyString addImpactsDoc;
    static PyString addImpactLogMessage;
    static PyString distributedLogMessage;
    static PyString addImpactDoc;
    static PyString getTotalAbsoluteValueDoc;
    static PyString typeFormat;
    static PyString reprStart;
    static PyString distributeImpactDoc;
    static PyString impactGroupDoc;
    static PyString aggregatedLogMessage;
    static PyString impactInitDoc;
    static PyString impactBranchReprFormat;
    static PyString moduleDoc;
    /**
     * minusOne serves both as the position number of an ImpactObjectCheck and as the index that
     * picks the last group for InteractionType.LAST.
     */
    static PyInteger minusOne;
    static PyString aggregateLoggerName;
    static PyString impactName;
    static PyString reprEnd;
    static PyString aggregateImpactDoc;
    static PyString sumImpactQtyDoc;
    static PyString impactReprFormat;
    static PyString distributeLogMessage;
    static PyString aggregateLogMessage;
    static PyString sourcePath;
    static PyString impactObjectPositionReprFormat;
    static PyString distributedImpactsLogMessage;
    /**
     * two is the digit count passed to round; one is subtracted from a length to find the last
     * index; zero starts the receiver range, indexes the first group, is compared with lengths and
     * is the default absoluteValue of an Impact.
     */
    static PyInteger two;
    static PyInteger one;
    static PyInteger zero;
    /**
     * reprLine formats one indented impact per line inside the ImpactGroup repr, between reprStart
     * and reprEnd.
     */
    static PyString reprLine;
    /**
     * One PyCode per Python body, built in the constructor with ids 0 through 43; call_function
     * maps each id back to the matching method below, so the ids and the switch cases must stay in
     * step.
     */
    static PyCode moduleCode;
    static PyCode impactGroupCode;
    static PyCode impactGroupInitCode;
    static PyCode getTotalAbsoluteValueCode;
    static PyCode impactGroupReprCode;
    static PyCode getImpactsByCodeCode;
    static PyCode impactByCodeFilterCode;
    static PyCode getImpactsAddByCodeCode;
    static PyCode impactAddByCodeFilterCode;
    static PyCode getImpactsAddByPositionNumberCode;
    static PyCode impactAddByPositionFilterCode;
    static PyCode getImpactsPureByCodeAndPositionNumberCode;
    static PyCode impactPureFilterCode;
    static PyCode getImpactRemoveByPositionNumberCode;
    static PyCode impactRemoveFilterCode;
    static PyCode getImpactsBranchByPositionNumberCode;
    static PyCode impactBranchFilterCode;
    static PyCode addImpactCode;
    static PyCode sumImpactQtyCode;
    static PyCode distributeImpactToBranchesCode;
    static PyCode branchDetailQuantityCode;
    static PyCode distributeImpactCode;
    static PyCode addImpactsCode;
    static PyCode getImpactsCode;
    static PyCode impactTypeCode;
    static PyCode impactCode;
    static PyCode impactInitCode;
    static PyCode branchImpactCode;
    static PyCode impactReprCode;
    static PyCode impactObjectCode;
    static PyCode impactObjectCheckCode;
    static PyCode impactObjectCheckInitCode;
    static PyCode impactObjectPositionCode;
    static PyCode impactObjectPositionInitCode;
    static PyCode impactObjectPositionReprCode;
    static PyCode interactionTypeCode;
    static PyCode aggregateImpactCode;
    static PyCode maxFilterCode;
    static PyCode maxKeyCode;
    static PyCode minFilterCode;
    static PyCode minKeyCode;
    static PyCode innerRoundCode;
    static PyCode impactModeCode;
    static PyCode uniteImpactCode;

    /**
     * Runs the module top level: imports, the shared "log" logger, then the classes and the two
     * module functions, each bound by name in the module namespace.
     */
    public PyObject moduleBody(PyFrame frame, ThreadState threadState) {
        frame.setglobal("__doc__", moduleDoc);
        frame.setline(6);
        PyString docString = moduleDoc;
        frame.setline(9);
        // importOne binds the top-level module object; "copy" supplies deepcopy for both
        // distribution methods, and "datetime" is taken out of its module so Impact can call
        // datetime.now() directly.
        PyObject module = imp.importOne("logging", frame, -1);
        frame.setlocal("logging", module);
        frame.setline(10);
        module = imp.importOne("copy", frame, -1);
        frame.setlocal("copy", module);
        frame.setline(11);
        module = imp.importOneAs("enum", frame, -1);
        frame.setlocal("enum", module);
        frame.setline(12);
        String[] importNames = new String[]{"datetime"};
        PyObject[] imported = imp.importFrom("datetime", importNames, frame, -1);
        frame.setlocal("datetime", imported[0]);
        frame.setline(14);
        // One module-level logger, bound as the global "log" that addImpact,
        // distributeImpactToBranches and distributeImpact write debug lines to; aggregateImpact
        // fetches a separate logger by its own name instead.
        PyObject logger = frame.getname("logging").__getattr__("getLogger").__call__(threadState, impactName);
        frame.setlocal("log", logger);
        frame.setline(16);
        // Py.makeClass runs the class body code to fill a namespace and builds the class from it
        // with these bases; each class body method below returns that namespace.
        PyObject[] bases = new PyObject[]{frame.getname("object")};
        PyObject classObject = Py.makeClass("ImpactGroup", bases, impactGroupCode);
        frame.setlocal("ImpactGroup", classObject);
        frame.setline(144);
        bases = new PyObject[]{frame.getname("enum").__getattr__("Enum")};
        classObject = Py.makeClass("ImpactType", bases, impactTypeCode);
        frame.setlocal("ImpactType", classObject);
        frame.setline(153);
        bases = new PyObject[]{frame.getname("object")};
        classObject = Py.makeClass("Impact", bases, impactCode);
        frame.setlocal("Impact", classObject);
        frame.setline(189);
        bases = new PyObject[]{frame.getname("object")};
        classObject = Py.makeClass("ImpactObject", bases, impactObjectCode);
        frame.setlocal("ImpactObject", classObject);
        // ImpactObject is already bound in this frame, so getname can resolve it as the base for
        // both subclasses; creating these before ImpactObject would fail the lookup.
        frame.setline(192);
        bases = new PyObject[]{frame.getname("ImpactObject")};
        classObject = Py.makeClass("ImpactObjectCheck", bases, impactObjectCheckCode);
        frame.setlocal("ImpactObjectCheck", classObject);
        frame.setline(198);
        bases = new PyObject[]{frame.getname("ImpactObject")};
        classObject = Py.makeClass("ImpactObjectPosition", bases, impactObjectPositionCode);
        frame.setlocal("ImpactObjectPosition", classObject);
        frame.setline(207);
        bases = new PyObject[]{frame.getname("enum").__getattr__("Enum")};
        classObject = Py.makeClass("InteractionType", bases, interactionTypeCode);
        frame.setlocal("InteractionType", classObject);
        frame.setline(251);
        bases = new PyObject[]{frame.getname("enum").__getattr__("Enum")};
        classObject = Py.makeClass("ImpactMode", bases, impactModeCode);
        frame.setlocal("ImpactMode", classObject);
        frame.setline(214);
        // Defaults are evaluated once here: impactGroups defaults to one empty list shared by
        // every call that omits it, and interactionType defaults to None, which matches no
        // InteractionType check, so a call with no arguments returns None.
        PyObject[] defaults = new PyObject[]{new PyList(Py.EmptyObjects), frame.getname("None")};
        PyObject function = new PyFunction(frame.f_globals, defaults, aggregateImpactCode, aggregateImpactDoc);
        frame.setlocal("aggregateImpact", function);
        frame.setline(248);
        defaults = Py.EmptyObjects;
        // innerRound has no defaults; distributeImpact looks it up as a global when it runs, so it
        // only has to be bound before the first distribution, not before ImpactGroup is created.
        function = new PyFunction(frame.f_globals, defaults, innerRoundCode, (PyObject) null);
        frame.setlocal("innerRound", function);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Class body of ImpactGroup: each method becomes a PyFunction with no defaults, so every
     * parameter is required, and the returned locals become the class namespace. The six query
     * methods share one filter-plus-closure pattern, and addImpact and distributeImpact build on
     * them.
     */
    public PyObject impactGroupBody(PyFrame frame, ThreadState threadState) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", impactGroupDoc);
        frame.setline(19);
        PyString docString = impactGroupDoc;
        frame.setline(20);
        PyObject[] defaults = Py.EmptyObjects;
        PyFunction function = new PyFunction(frame.f_globals, defaults, impactGroupInitCode, (PyObject) null);
        frame.setlocal("__init__", function);
        frame.setline(24);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, getTotalAbsoluteValueCode, getTotalAbsoluteValueDoc);
        frame.setlocal("getTotalAbsoluteValue", function);
        frame.setline(33);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, impactGroupReprCode, (PyObject) null);
        frame.setlocal("__repr__", function);
        frame.setline(41);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, getImpactsByCodeCode, (PyObject) null);
        frame.setlocal("getImpactsByCode", function);
        frame.setline(44);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, getImpactsAddByCodeCode, (PyObject) null);
        frame.setlocal("getImpactsAddByCode", function);
        frame.setline(47);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, getImpactsAddByPositionNumberCode, (PyObject) null);
        frame.setlocal("getImpactsAddByPositionNumber", function);
        frame.setline(50);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, getImpactsPureByCodeAndPositionNumberCode, (PyObject) null);
        frame.setlocal("getImpactsPureByCodeAndPositionNumber", function);
        frame.setline(53);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, getImpactRemoveByPositionNumberCode, (PyObject) null);
        frame.setlocal("getImpactRemoveByPositionNumber", function);
        frame.setline(56);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, getImpactsBranchByPositionNumberCode, (PyObject) null);
        frame.setlocal("getImpactsBranchByPositionNumber", function);
        frame.setline(59);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, addImpactCode, addImpactDoc);
        frame.setlocal("addImpact", function);
        frame.setline(80);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, sumImpactQtyCode, sumImpactQtyDoc);
        frame.setlocal("sumImpactQty", function);
        frame.setline(89);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, distributeImpactToBranchesCode, (PyObject) null);
        frame.setlocal("distributeImpactToBranches", function);
        frame.setline(106);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, distributeImpactCode, distributeImpactDoc);
        frame.setlocal("distributeImpact", function);
        frame.setline(134);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, addImpactsCode, addImpactsDoc);
        frame.setlocal("addImpacts", function);
        frame.setline(140);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, getImpactsCode, (PyObject) null);
        frame.setlocal("getImpacts", function);
        return frame.getf_locals();
    }

    public PyObject impactGroupInitBody(PyFrame frame, ThreadState threadState) {
        frame.setline(21);
        // The list is stored under the mangled name _ImpactGroup__impacts; every method here, and
        // distributeImpact when it fills a fresh group, use that exact name, so renaming it means
        // changing all of them together.
        PyObject impacts = new PyList(Py.EmptyObjects);
        frame.getlocal(0).__setattr__("_ImpactGroup__impacts", impacts);
        frame.setline(22);
        // check starts as None; aggregateImpact copies it from each merged group onto its result.
        PyObject check = frame.getglobal("None");
        frame.getlocal(0).__setattr__("check", check);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Adds up absoluteValue over the stored impacts in list order. Example: values 1.5, 2.25 and 0
     * give 1.5, then 3.75, then 3.75; a BRANCH impact built by branchImpact keeps the default
     * absoluteValue 0 and adds nothing. The MAX and MIN filters in aggregateImpact rely on the
     * None result to drop groups that hold no impacts.
     */
    public PyObject getTotalAbsoluteValueBody(PyFrame frame, ThreadState threadState) {
        frame.setline(27);
        PyString docString = getTotalAbsoluteValueDoc;
        frame.setline(28);
        frame.setlocal(1, frame.getglobal("None"));
        frame.setline(29);
        PyObject iterator = frame.getlocal(0).__getattr__("_ImpactGroup__impacts").__iter__();

        while (true) {
            frame.setline(29);
            PyObject item = iterator.__iternext__();
            if (item == null) {
                break;
            }

            frame.setlocal(2, item);
            frame.setline(30);
            PyObject total = frame.getlocal(1);
            PyObject value = frame.getlocal(2).__getattr__("absoluteValue");
            // the first impact starts the total, an empty group stays None
            total = total == Py.None ? value : total._iadd(value);
            frame.setlocal(1, total);
        }

        frame.setline(31);
        PyObject result = frame.getlocal(1);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Builds multi-line text: reprStart, then one reprLine per impact, then reprEnd. Example: a
     * group with two impacts yields "<ImpactGroup(" and a newline, two lines each indented by
     * three spaces and ending in a newline, and ")>"; an empty group yields only the start and end
     * text.
     */
    public PyObject impactGroupReprBody(PyFrame frame, ThreadState threadState) {
        frame.setline(34);
        frame.setlocal(1, reprStart);
        frame.setline(35);
        PyObject iterator = frame.getlocal(0).__getattr__("_ImpactGroup__impacts").__iter__();

        while (true) {
            frame.setline(35);
            PyObject item = iterator.__iternext__();
            if (item == null) {
                break;
            }

            frame.setlocal(2, item);
            frame.setline(37);
            // Each impact is passed alone to %, so it fills the single %s; Impact defines only
            // __repr__, so its str form falls back to that repr.
            frame.setlocal(1, frame.getlocal(1)._iadd(reprLine._mod(frame.getlocal(2))));
        }

        frame.setline(38);
        frame.setlocal(1, frame.getlocal(1)._iadd(reprEnd));
        frame.setline(39);
        PyObject result = frame.getlocal(1);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Returns a new list (filter on a list gives a list in this Python 2 runtime) of Impact items
     * whose impactObject.code equals code, in stored order; the group itself is not changed.
     */
    public PyObject getImpactsByCodeBody(PyFrame frame, ThreadState threadState) {
        // to_cell copies argument slot 1 (code) into cell 0 so the lambda created below can read
        // it through its closure with getderef(0).
        frame.to_cell(1, 0);
        frame.setline(42);
        PyObject filter = frame.getglobal("filter");
        frame.setline(42);
        PyObject predicate = new PyFunction(frame.f_globals, Py.EmptyObjects, impactByCodeFilterCode, (PyObject) null,
                new PyObject[]{frame.getclosure(0)});
        PyObject result = filter.__call__(threadState, predicate, frame.getlocal(0).__getattr__("_ImpactGroup__impacts"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * The isinstance test runs first and short-circuits like Python "and": a non-Impact item
     * yields False before impactObject is touched, otherwise the result is the code comparison.
     * Each Impact tested needs an impactObject with a code attribute.
     */
    public PyObject impactByCodeFilterBody(PyFrame frame, ThreadState threadState) {
        frame.setline(42);
        PyObject result = frame.getglobal("isinstance").__call__(threadState, frame.getlocal(0), frame.getglobal("Impact"));
        if (result.__nonzero__()) {
            result = frame.getlocal(0).__getattr__("impactObject").__getattr__("code")._eq(frame.getderef(0));
        }

        frame.f_lasti = -1;
        return result;
    }

    /**
     * Selects ADD impacts whose impactObject.code equals code; distributeImpact uses the result as
     * the receivers of a redistributed value.
     */
    public PyObject getImpactsAddByCodeBody(PyFrame frame, ThreadState threadState) {
        frame.to_cell(1, 0);
        frame.setline(45);
        PyObject filter = frame.getglobal("filter");
        frame.setline(45);
        PyObject predicate = new PyFunction(frame.f_globals, Py.EmptyObjects, impactAddByCodeFilterCode, (PyObject) null,
                new PyObject[]{frame.getclosure(0)});
        PyObject result = filter.__call__(threadState, predicate, frame.getlocal(0).__getattr__("_ImpactGroup__impacts"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Type is tested before the code comparison, so only ADD impacts have their impactObject read;
     * every stored item therefore needs a type attribute.
     */
    public PyObject impactAddByCodeFilterBody(PyFrame frame, ThreadState threadState) {
        frame.setline(45);
        PyObject result = frame.getlocal(0).__getattr__("type")._eq(frame.getglobal("ImpactType").__getattr__("ADD"));
        if (result.__nonzero__()) {
            result = frame.getlocal(0).__getattr__("impactObject").__getattr__("code")._eq(frame.getderef(0));
        }

        frame.f_lasti = -1;
        return result;
    }

    /**
     * Selects ADD impacts targeting the given position number, using the same cell-and-closure
     * setup as the other query methods.
     */
    public PyObject getImpactsAddByPositionNumberBody(PyFrame frame, ThreadState threadState) {
        frame.to_cell(1, 0);
        frame.setline(48);
        PyObject filter = frame.getglobal("filter");
        frame.setline(48);
        PyObject predicate = new PyFunction(frame.f_globals, Py.EmptyObjects, impactAddByPositionFilterCode, (PyObject) null,
                new PyObject[]{frame.getclosure(0)});
        PyObject result = filter.__call__(threadState, predicate, frame.getlocal(0).__getattr__("_ImpactGroup__impacts"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Same short-circuit as the other predicates: the position comparison runs only for ADD
     * impacts.
     */
    public PyObject impactAddByPositionFilterBody(PyFrame frame, ThreadState threadState) {
        frame.setline(48);
        PyObject result = frame.getlocal(0).__getattr__("type")._eq(frame.getglobal("ImpactType").__getattr__("ADD"));
        if (result.__nonzero__()) {
            result = frame.getlocal(0).__getattr__("impactObject").__getattr__("positionNumber")._eq(frame.getderef(0));
        }

        frame.f_lasti = -1;
        return result;
    }

    /**
     * Two cells are made, code in cell 0 and positionNumber in cell 1, matching the lambda's
     * free-variable order; addImpact calls this with a BRANCH impact's code and position to find
     * the PURE impacts it replaces.
     */
    public PyObject getImpactsPureByCodeAndPositionNumberBody(PyFrame frame, ThreadState threadState) {
        frame.to_cell(1, 0);
        frame.to_cell(2, 1);
        frame.setline(51);
        PyObject filter = frame.getglobal("filter");
        frame.setline(51);
        PyObject predicate = new PyFunction(frame.f_globals, Py.EmptyObjects, impactPureFilterCode, (PyObject) null,
                new PyObject[]{frame.getclosure(0), frame.getclosure(1)});
        PyObject result = filter.__call__(threadState, predicate, frame.getlocal(0).__getattr__("_ImpactGroup__impacts"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Three-way "and": type PURE, then code, then position; the first falsy result is returned as
     * is, so a non-PURE impact never has its impactObject read.
     */
    public PyObject impactPureFilterBody(PyFrame frame, ThreadState threadState) {
        frame.setline(51);
        PyObject result = frame.getlocal(0).__getattr__("type")._eq(frame.getglobal("ImpactType").__getattr__("PURE"));
        if (result.__nonzero__()) {
            result = frame.getlocal(0).__getattr__("impactObject").__getattr__("code")._eq(frame.getderef(0));
            if (result.__nonzero__()) {
                result = frame.getlocal(0).__getattr__("impactObject").__getattr__("positionNumber")._eq(frame.getderef(1));
            }
        }

        frame.f_lasti = -1;
        return result;
    }

    /**
     * Selects REMOVE impacts at a position number; only the position is compared, not the code.
     */
    public PyObject getImpactRemoveByPositionNumberBody(PyFrame frame, ThreadState threadState) {
        frame.to_cell(1, 0);
        frame.setline(54);
        PyObject filter = frame.getglobal("filter");
        frame.setline(54);
        PyObject predicate = new PyFunction(frame.f_globals, Py.EmptyObjects, impactRemoveFilterCode, (PyObject) null,
                new PyObject[]{frame.getclosure(0)});
        PyObject result = filter.__call__(threadState, predicate, frame.getlocal(0).__getattr__("_ImpactGroup__impacts"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * For REMOVE impacts only, compares impactObject.positionNumber with the captured value.
     */
    public PyObject impactRemoveFilterBody(PyFrame frame, ThreadState threadState) {
        frame.setline(54);
        PyObject result = frame.getlocal(0).__getattr__("type")._eq(frame.getglobal("ImpactType").__getattr__("REMOVE"));
        if (result.__nonzero__()) {
            result = frame.getlocal(0).__getattr__("impactObject").__getattr__("positionNumber")._eq(frame.getderef(0));
        }

        frame.f_lasti = -1;
        return result;
    }

    /**
     * Selects BRANCH impacts at a position number regardless of code; addImpact uses it to find
     * where an incoming PURE impact must be split.
     */
    public PyObject getImpactsBranchByPositionNumberBody(PyFrame frame, ThreadState threadState) {
        frame.to_cell(1, 0);
        frame.setline(57);
        PyObject filter = frame.getglobal("filter");
        frame.setline(57);
        PyObject predicate = new PyFunction(frame.f_globals, Py.EmptyObjects, impactBranchFilterCode, (PyObject) null,
                new PyObject[]{frame.getclosure(0)});
        PyObject result = filter.__call__(threadState, predicate, frame.getlocal(0).__getattr__("_ImpactGroup__impacts"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Position is read only for BRANCH impacts, after the type test succeeds.
     */
    public PyObject impactBranchFilterBody(PyFrame frame, ThreadState threadState) {
        frame.setline(57);
        PyObject result = frame.getlocal(0).__getattr__("type")._eq(frame.getglobal("ImpactType").__getattr__("BRANCH"));
        if (result.__nonzero__()) {
            result = frame.getlocal(0).__getattr__("impactObject").__getattr__("positionNumber")._eq(frame.getderef(0));
        }

        frame.f_lasti = -1;
        return result;
    }

    /**
     * Adds one impact according to its type. A BRANCH impact first pulls out every PURE impact
     * with the same code and position, splits each across the branch's details, then is stored
     * itself. A PURE impact is split across every BRANCH impact at its position, or stored as is
     * when there is none. Impacts of any other type pass both checks and are not stored.
     */
    public PyObject addImpactBody(PyFrame frame, ThreadState threadState) {
        frame.setline(62);
        PyString docString = addImpactDoc;
        frame.setline(63);
        frame.getglobal("log").__getattr__("debug").__call__(threadState, addImpactLogMessage, frame.getlocal(1));
        frame.setline(65);
        PyObject condition = frame.getlocal(1).__getattr__("type")._eq(frame.getglobal("ImpactType").__getattr__("BRANCH"));
        PyObject iterator;
        PyObject item;
        if (condition.__nonzero__()) {
            frame.setline(66);
            // The lookup result is a separate list, so removing its items from the group's own
            // list inside the loop below does not disturb this iteration.
            PyObject found = frame.getlocal(0).__getattr__("getImpactsPureByCodeAndPositionNumber").__call__(threadState, frame.getlocal(1).__getattr__("impactObject").__getattr__("code"), frame.getlocal(1).__getattr__("impactObject").__getattr__("positionNumber"));
            frame.setlocal(2, found);
            frame.setline(67);
            iterator = frame.getlocal(2).__iter__();

            while (true) {
                frame.setline(67);
                item = iterator.__iternext__();
                if (item == null) {
                    frame.setline(70);
                    // The BRANCH impact is appended only after the loop ends, so the split copies
                    // of each removed PURE impact come before it in the list; with no matching
                    // PURE impact it is simply appended.
                    frame.getlocal(0).__getattr__("_ImpactGroup__impacts").__getattr__("append").__call__(threadState, frame.getlocal(1));
                    break;
                }

                frame.setlocal(3, item);
                frame.setline(68);
                // Removal comes before distribution so the source PURE impact is gone and only its
                // per-detail copies remain. Example: a PURE impact worth 10.0 at position 3 meets
                // a BRANCH at position 3 with detail quantities 1 and 2; it is removed and copies
                // worth 3.33 and 6.67 are appended.
                frame.getlocal(0).__getattr__("_ImpactGroup__impacts").__getattr__("remove").__call__(threadState, frame.getlocal(3));
                frame.setline(69);
                frame.getlocal(0).__getattr__("distributeImpactToBranches").__call__(threadState, frame.getlocal(3), frame.getlocal(1));
            }
        }

        frame.setline(72);
        condition = frame.getlocal(1).__getattr__("type")._eq(frame.getglobal("ImpactType").__getattr__("PURE"));
        if (condition.__nonzero__()) {
            frame.setline(73);
            // Only the position is matched here, not the code, so a PURE impact is split across
            // the BRANCH impacts at its position whatever their code.
            PyObject found = frame.getlocal(0).__getattr__("getImpactsBranchByPositionNumber").__call__(threadState, frame.getlocal(1).__getattr__("impactObject").__getattr__("positionNumber"));
            frame.setlocal(2, found);
            frame.setline(74);
            // An empty list is falsy: with no branch at this position the PURE impact is stored
            // unchanged.
            if (frame.getlocal(2).__nonzero__()) {
                frame.setline(75);
                iterator = frame.getlocal(2).__iter__();

                while (true) {
                    frame.setline(75);
                    item = iterator.__iternext__();
                    if (item == null) {
                        break;
                    }

                    frame.setlocal(3, item);
                    frame.setline(76);
                    // Each branch found gets a full split of the same PURE impact, and in this
                    // path the PURE impact itself is not stored.
                    frame.getlocal(0).__getattr__("distributeImpactToBranches").__call__(threadState, frame.getlocal(1), frame.getlocal(3));
                }
            } else {
                frame.setline(78);
                frame.getlocal(0).__getattr__("_ImpactGroup__impacts").__getattr__("append").__call__(threadState, frame.getlocal(1));
            }
        }

        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Reducer for reduce over Impact objects: x is an Impact on the first call and the running
     * total afterwards, y is always an Impact. Example: quantities 2, 3 and 5 give 2+3=5, then
     * 5+5=10. With one receiver, reduce returns that Impact unchanged without calling this method.
     */
    public PyObject sumImpactQtyBody(PyFrame frame, ThreadState threadState) {
        frame.setline(83);
        PyString docString = sumImpactQtyDoc;
        frame.setline(84);
        // plus starts as x and is replaced by x.qty only when x is an Impact, which lets the same
        // function accept both the first element and a numeric running sum.
        frame.setlocal(3, frame.getlocal(1));
        frame.setline(85);
        PyObject isImpact = frame.getglobal("isinstance").__call__(threadState, frame.getlocal(1), frame.getglobal("Impact"));
        if (isImpact.__nonzero__()) {
            frame.setline(86);
            PyObject qty = frame.getlocal(1).__getattr__("qty");
            frame.setlocal(3, qty);
        }

        frame.setline(87);
        PyObject result = frame.getlocal(3)._add(frame.getlocal(2).__getattr__("qty"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Splits impact's absoluteValue across branchImpact.branchDetails in proportion to each
     * detail's quantity and appends the copies to the group. Example with 10.0 and quantities 1
     * and 2: the total quantity is 3, the first share is round(10.0/3*1, 2)=3.33 leaving 6.67, and
     * the last detail takes that 6.67, so the shares add back to 10.0. With no details the sum is
     * 0, the loop never runs and nothing is appended.
     */
    public PyObject distributeImpactToBranchesBody(PyFrame frame, ThreadState threadState) {
        frame.setline(90);
        PyObject remain = frame.getlocal(1).__getattr__("absoluteValue");
        frame.setlocal(3, remain);
        frame.setline(91);
        PyObject sum = frame.getglobal("sum");
        PyObject map = frame.getglobal("map");
        frame.setline(91);
        PyObject quantityGetter = new PyFunction(frame.f_globals, Py.EmptyObjects, branchDetailQuantityCode, (PyObject) null);
        // map and sum run once up front; each detail needs a quantity attribute, and this total
        // feeds the proportion for every non-last detail.
        PyObject quantities = map.__call__(threadState, quantityGetter, frame.getlocal(2).__getattr__("branchDetails"));
        frame.setlocal(4, sum.__call__(threadState, quantities));
        frame.setline(92);
        PyObject impacts = new PyList(Py.EmptyObjects);
        frame.setlocal(5, impacts);
        frame.setline(93);
        PyObject iterator = frame.getglobal("enumerate").__call__(threadState, frame.getlocal(2).__getattr__("branchDetails")).__iter__();

        while (true) {
            frame.setline(93);
            PyObject item = iterator.__iternext__();
            if (item == null) {
                frame.setline(103);
                // The new copies are collected in a local list and added in one extend after the
                // loop, so the group is unchanged until every share has been computed.
                frame.getglobal("log").__getattr__("debug").__call__(threadState, distributedImpactsLogMessage._mod(frame.getlocal(5)));
                frame.setline(104);
                frame.getlocal(0).__getattr__("_ImpactGroup__impacts").__getattr__("extend").__call__(threadState, frame.getlocal(5));
                frame.f_lasti = -1;
                return Py.None;
            }

            PyObject[] pair = Py.unpackSequence(item, 2);
            frame.setlocal(6, pair[0]);
            frame.setlocal(7, pair[1]);
            frame.setline(94);
            // A deep copy keeps each share independent: setting positionNumber on the copy's
            // impactObject leaves the source impact and the other copies untouched.
            PyObject newImpact = frame.getglobal("copy").__getattr__("deepcopy").__call__(threadState, frame.getlocal(1));
            frame.setlocal(8, newImpact);
            frame.setline(95);
            PyObject positionNumber = frame.getlocal(7).__getattr__("positionNumber");
            frame.getlocal(8).__getattr__("impactObject").__setattr__("positionNumber", positionNumber);
            frame.setline(96);
            // The last detail takes the running remainder instead of a rounded share, absorbing
            // all rounding differences so the shares sum to the source value.
            PyObject isLast = frame.getlocal(6)._eq(frame.getglobal("len").__call__(threadState, frame.getlocal(2).__getattr__("branchDetails"))._sub(one));
            PyObject value;
            if (isLast.__nonzero__()) {
                frame.setline(97);
                value = frame.getlocal(3);
                frame.getlocal(8).__setattr__("absoluteValue", value);
            } else {
                frame.setline(99);
                // Each share is based on the source's full absoluteValue, not on the remainder,
                // and is rounded to two places; the rounded value is what is subtracted from the
                // remainder.
                value = frame.getglobal("round").__call__(threadState, frame.getlocal(1).__getattr__("absoluteValue")._div(frame.getlocal(4))._mul(frame.getlocal(7).__getattr__("quantity")), two);
                frame.getlocal(8).__setattr__("absoluteValue", value);
                frame.setline(100);
                frame.setlocal(3, frame.getlocal(3)._isub(frame.getlocal(8).__getattr__("absoluteValue")));
            }

            frame.setline(101);
            // The copy's qty becomes the detail's quantity whichever branch set its value.
            value = frame.getlocal(7).__getattr__("quantity");
            frame.getlocal(8).__setattr__("qty", value);
            frame.setline(102);
            frame.getlocal(5).__getattr__("append").__call__(threadState, frame.getlocal(8));
        }
    }

    /**
     * Quantity getter for the sum: returns a detail's quantity attribute.
     */
    public PyObject branchDetailQuantityBody(PyFrame frame, ThreadState threadState) {
        frame.setline(91);
        PyObject quantity = frame.getlocal(0).__getattr__("quantity");
        frame.f_lasti = -1;
        return quantity;
    }

    /**
     * Spreads impact's absoluteValue over the group's ADD impacts that share its code, in
     * proportion to their qty, appending one deep copy per receiver with that receiver's position
     * and qty. Receivers stay in the group; the copies are added after them. With no receivers it
     * returns at once and the group is unchanged. Example: 10.0 over receivers with qty 1 and 2
     * gives copies worth 3.33 and 6.67.
     */
    public PyObject distributeImpactBody(PyFrame frame, ThreadState threadState) {
        frame.setline(109);
        PyString docString = distributeImpactDoc;
        frame.setline(110);
        PyObject receivers = frame.getlocal(0).__getattr__("getImpactsAddByCode").__call__(threadState, frame.getlocal(1).__getattr__("impactObject").__getattr__("code"));
        frame.setlocal(2, receivers);
        frame.setline(112);
        // An empty receiver list leaves nothing to divide among, so the method stops here and
        // returns None without touching the group.
        PyObject isEmpty = frame.getglobal("len").__call__(threadState, frame.getlocal(2))._eq(zero);
        if (isEmpty.__nonzero__()) {
            frame.setline(113);
            frame.f_lasti = -1;
            return Py.None;
        } else {
            frame.setline(115);
            // The total qty of all receivers; with a single receiver reduce hands back that Impact
            // itself, but the loop then treats index 0 as last and never divides by it.
            PyObject totalQty = frame.getglobal("reduce").__call__(threadState, frame.getlocal(0).__getattr__("sumImpactQty"), frame.getlocal(2));
            frame.setlocal(3, totalQty);
            frame.setline(116);
            PyObject remain = frame.getlocal(1).__getattr__("absoluteValue");
            frame.setlocal(4, remain);
            frame.setline(117);
            PyObject distributed = new PyList(Py.EmptyObjects);
            frame.setlocal(5, distributed);
            frame.setline(118);
            PyObject iterator = frame.getglobal("range").__call__(threadState, zero, frame.getglobal("len").__call__(threadState, frame.getlocal(2))).__iter__();

            while (true) {
                frame.setline(118);
                PyObject index = iterator.__iternext__();
                if (index == null) {
                    frame.setline(129);
                    frame.getglobal("log").__getattr__("debug").__call__(threadState, distributeLogMessage, frame.getlocal(1), frame.getlocal(2));
                    frame.setline(130);
                    // A fresh group is built only to log the new copies through its repr; its list
                    // is set directly, so it shares the local list object rather than a copy. The
                    // method still returns None.
                    PyObject distributedGroup = frame.getglobal("ImpactGroup").__call__(threadState);
                    frame.setlocal(8, distributedGroup);
                    frame.setline(131);
                    PyObject groupImpacts = frame.getlocal(5);
                    frame.getlocal(8).__setattr__("_ImpactGroup__impacts", groupImpacts);
                    frame.setline(132);
                    frame.getglobal("log").__getattr__("debug").__call__(threadState, distributedLogMessage, frame.getlocal(8));
                    frame.f_lasti = -1;
                    return Py.None;
                }

                frame.setlocal(6, index);
                frame.setline(119);
                PyObject newImpact = frame.getglobal("copy").__getattr__("deepcopy").__call__(threadState, frame.getlocal(1));
                frame.setlocal(7, newImpact);
                frame.setline(120);
                // Receivers are read by index so their position and qty can be copied onto the
                // matching new impact.
                PyObject value = frame.getlocal(2).__getitem__(frame.getlocal(6)).__getattr__("impactObject").__getattr__("positionNumber");
                frame.getlocal(7).__getattr__("impactObject").__setattr__("positionNumber", value);
                frame.setline(121);
                value = frame.getlocal(2).__getitem__(frame.getlocal(6)).__getattr__("qty");
                frame.getlocal(7).__setattr__("qty", value);
                frame.setline(122);
                // As in distributeImpactToBranches, the last receiver takes the remainder so the
                // appended values sum exactly to the source value.
                PyObject isLast = frame.getlocal(6)._eq(frame.getglobal("len").__call__(threadState, frame.getlocal(2))._sub(one));
                if (isLast.__nonzero__()) {
                    frame.setline(123);
                    value = frame.getlocal(4);
                    frame.getlocal(7).__setattr__("absoluteValue", value);
                } else {
                    frame.setline(125);
                    // innerRound applies two-place rounding to the proportional share, which is
                    // computed from the full source value rather than from the remainder.
                    value = frame.getglobal("innerRound").__call__(threadState, frame.getlocal(1).__getattr__("absoluteValue")._div(frame.getlocal(3))._mul(frame.getlocal(2).__getitem__(frame.getlocal(6)).__getattr__("qty")));
                    frame.getlocal(7).__setattr__("absoluteValue", value);
                    frame.setline(126);
                    frame.setlocal(4, frame.getlocal(4)._isub(frame.getlocal(7).__getattr__("absoluteValue")));
                }

                frame.setline(127);
                // Each copy goes both into this group and into the local list, which is the same
                // list object later attached to the logging group.
                frame.getlocal(0).__getattr__("_ImpactGroup__impacts").__getattr__("append").__call__(threadState, frame.getlocal(7));
                frame.setline(128);
                frame.getlocal(5).__getattr__("append").__call__(threadState, frame.getlocal(7));
            }
        }
    }

    /**
     * Feeds each impact to addImpact in order; map in this Python 2 runtime is eager, so every
     * impact is added before the call returns, and the list map builds is discarded.
     */
    public PyObject addImpactsBody(PyFrame frame, ThreadState threadState) {
        frame.setline(137);
        PyString docString = addImpactsDoc;
        frame.setline(138);
        frame.getglobal("map").__call__(threadState, frame.getlocal(0).__getattr__("addImpact"), frame.getlocal(1));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Returns the group's own list, not a copy, so a caller that changes it changes the group;
     * aggregateImpact only iterates it through addImpacts.
     */
    public PyObject getImpactsBody(PyFrame frame, ThreadState threadState) {
        frame.setline(141);
        PyObject impacts = frame.getlocal(0).__getattr__("_ImpactGroup__impacts");
        frame.f_lasti = -1;
        return impacts;
    }

    /**
     * Enum body for the five impact kinds; each member comes from its own enum.Item() call, and
     * the module only compares members with == against ImpactType attributes.
     */
    public PyObject impactTypeBody(PyFrame frame, ThreadState threadState) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setline(145);
        PyObject item = frame.getname("enum").__getattr__("Item").__call__(threadState);
        frame.setlocal("PURE", item);
        frame.setline(146);
        item = frame.getname("enum").__getattr__("Item").__call__(threadState);
        frame.setlocal("ADD", item);
        frame.setline(147);
        item = frame.getname("enum").__getattr__("Item").__call__(threadState);
        frame.setlocal("REMOVE", item);
        frame.setline(149);
        item = frame.getname("enum").__getattr__("Item").__call__(threadState);
        frame.setlocal("MODIFY", item);
        frame.setline(150);
        item = frame.getname("enum").__getattr__("Item").__call__(threadState);
        frame.setlocal("BRANCH", item);
        return frame.getf_locals();
    }

    /**
     * Class body of Impact: cards is a class attribute, so a single list is shared by all
     * instances unless one assigns its own; branchImpact and uniteImpact are wrapped in
     * staticmethod and take no self.
     */
    public PyObject impactBody(PyFrame frame, ThreadState threadState) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", impactDoc);
        frame.setline(156);
        PyString docString = impactDoc;
        frame.setline(157);
        PyObject cards = new PyList(Py.EmptyObjects);
        frame.setlocal("cards", cards);
        frame.setline(158);
        // Eleven defaults cover every parameter after self: type PURE, campaign, discount and
        // order None, absoluteValue 0, then None for impactObject, date, innerObject, qty, mode
        // and discountRate.
        PyObject[] defaults = new PyObject[]{frame.getname("ImpactType").__getattr__("PURE"), frame.getname("None"), frame.getname("None"), frame.getname("None"), zero, frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None")};
        PyObject function = new PyFunction(frame.f_globals, defaults, impactInitCode, impactInitDoc);
        frame.setlocal("__init__", function);
        frame.setline(177);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, branchImpactCode, (PyObject) null);
        PyObject staticFunction = frame.getname("staticmethod").__call__(threadState, function);
        frame.setlocal("branchImpact", staticFunction);
        frame.setline(254);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, uniteImpactCode, (PyObject) null);
        staticFunction = frame.getname("staticmethod").__call__(threadState, function);
        frame.setlocal("uniteImpact", staticFunction);
        frame.setline(183);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, impactReprCode, (PyObject) null);
        frame.setlocal("__repr__", function);
        return frame.getf_locals();
    }

    /**
     * Copies the arguments onto attributes; type arrives in slot 1 but is assigned near the end.
     * Example: Impact(ImpactType.ADD, absoluteValue=5.0, impactObject=pos, qty=2) yields an ADD
     * impact worth 5.0 at pos with qty 2 and its date set to now.
     */
    public PyObject impactInitBody(PyFrame frame, ThreadState threadState) {
        frame.setline(165);
        PyString docString = impactInitDoc;
        frame.setline(166);
        PyObject value = frame.getlocal(2);
        frame.getlocal(0).__setattr__("campaign", value);
        frame.setline(167);
        value = frame.getlocal(3);
        frame.getlocal(0).__setattr__("discount", value);
        frame.setline(168);
        value = frame.getlocal(4);
        frame.getlocal(0).__setattr__("order", value);
        frame.setline(169);
        value = frame.getlocal(5);
        frame.getlocal(0).__setattr__("absoluteValue", value);
        frame.setline(170);
        value = frame.getlocal(6);
        frame.getlocal(0).__setattr__("impactObject", value);
        frame.setline(171);
        frame.setline(171);
        // Any falsy date, including the default None, is replaced by the current time from
        // datetime.now(), so every impact ends up with a date.
        value = frame.getlocal(7).__nonzero__() ? frame.getlocal(7)
                : frame.getglobal("datetime").__getattr__("now").__call__(threadState);
        frame.getlocal(0).__setattr__("date", value);
        frame.setline(172);
        value = frame.getlocal(8);
        frame.getlocal(0).__setattr__("innerObject", value);
        frame.setline(173);
        value = frame.getlocal(9);
        frame.getlocal(0).__setattr__("qty", value);
        frame.setline(174);
        value = frame.getlocal(1);
        frame.getlocal(0).__setattr__("type", value);
        frame.setline(175);
        value = frame.getglobal("None");
        // branchDetails always starts as None; only branchImpact fills it, and
        // distributeImpactToBranches needs it set before mapping over it.
        frame.getlocal(0).__setattr__("branchDetails", value);
        frame.setline(176);
        value = frame.getlocal(10);
        frame.getlocal(0).__setattr__("mode", value);
        frame.setline(177);
        value = frame.getlocal(11);
        frame.getlocal(0).__setattr__("discountRate", value);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Static factory for BRANCH impacts: builds an Impact with only type and impactObject given,
     * so absoluteValue stays 0 and qty None, then attaches branchDetails. Each detail must offer
     * quantity and positionNumber, which distributeImpactToBranches reads.
     */
    public PyObject branchImpactBody(PyFrame frame, ThreadState threadState) {
        frame.setline(179);
        PyObject impactClass = frame.getglobal("Impact");
        PyObject[] args = new PyObject[]{frame.getglobal("ImpactType").__getattr__("BRANCH"), frame.getlocal(0)};
        String[] keywords = new String[]{"type", "impactObject"};
        PyObject result = impactClass.__call__(threadState, args, keywords);
        frame.setlocal(2, result);
        frame.setline(180);
        PyObject branchDetails = frame.getlocal(1);
        frame.getlocal(2).__setattr__("branchDetails", branchDetails);
        frame.setline(181);
        result = frame.getlocal(2);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Formats an impact as a fixed-width line: the type name is "Impact" followed by the
     * upper-cased string form of the type, right-aligned in 15 characters, and qty is padded to 4.
     * BRANCH impacts show their branchDetails in place of absoluteValue, which for them is the
     * default 0.
     */
    public PyObject impactReprBody(PyFrame frame, ThreadState threadState) {
        frame.setline(184);
        PyObject isBranch = frame.getlocal(0).__getattr__("type")._eq(frame.getglobal("ImpactType").__getattr__("BRANCH"));
        PyObject format;
        PyObject typeName;
        if (isBranch.__nonzero__()) {
            frame.setline(185);
            format = impactBranchReprFormat;
            // The type is first turned into text through typeFormat so that upper() is called on a
            // string; the tuple supplies all four %s slots in order.
            typeName = impactName._add(typeFormat._mod(frame.getlocal(0).__getattr__("type")).__getattr__("upper").__call__(threadState));
            PyObject[] values = new PyObject[]{typeName, frame.getlocal(0).__getattr__("impactObject"), frame.getlocal(0).__getattr__("qty"), frame.getlocal(0).__getattr__("branchDetails")};
            PyTuple tuple = new PyTuple(values);
            PyObject result = format._mod(tuple);
            frame.f_lasti = -1;
            return result;
        } else {
            frame.setline(187);
            format = impactReprFormat;
            typeName = impactName._add(typeFormat._mod(frame.getlocal(0).__getattr__("type")).__getattr__("upper").__call__(threadState));
            PyObject[] values = new PyObject[]{typeName, frame.getlocal(0).__getattr__("impactObject"), frame.getlocal(0).__getattr__("qty"), frame.getlocal(0).__getattr__("absoluteValue")};
            PyTuple tuple = new PyTuple(values);
            PyObject result = format._mod(tuple);
            frame.f_lasti = -1;
            return result;
        }
    }

    /**
     * Empty base class; its two subclasses differ only in the attributes their constructors set.
     */
    public PyObject impactObjectBody(PyFrame frame, ThreadState threadState) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setline(190);
        return frame.getf_locals();
    }

    /**
     * Subclass body that defines only __init__, taking no arguments besides self.
     */
    public PyObject impactObjectCheckBody(PyFrame frame, ThreadState threadState) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setline(193);
        PyObject[] defaults = Py.EmptyObjects;
        PyFunction function = new PyFunction(frame.f_globals, defaults, impactObjectCheckInitCode, (PyObject) null);
        frame.setlocal("__init__", function);
        return frame.getf_locals();
    }

    /**
     * Fixed values: positionNumber -1 and code None, so a group filter matches such an object only
     * when asked for position -1 or code None.
     */
    public PyObject impactObjectCheckInitBody(PyFrame frame, ThreadState threadState) {
        frame.setline(194);
        PyInteger positionNumber = minusOne;
        frame.getlocal(0).__setattr__("positionNumber", positionNumber);
        frame.setline(195);
        PyObject code = frame.getglobal("None");
        frame.getlocal(0).__setattr__("code", code);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Both constructor arguments default to None, so ImpactObjectPosition() yields an object with
     * positionNumber and code both None.
     */
    public PyObject impactObjectPositionBody(PyFrame frame, ThreadState threadState) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setline(199);
        PyObject[] defaults = new PyObject[]{frame.getname("None"), frame.getname("None")};
        PyFunction function = new PyFunction(frame.f_globals, defaults, impactObjectPositionInitCode, (PyObject) null);
        frame.setlocal("__init__", function);
        frame.setline(202);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, impactObjectPositionReprCode, (PyObject) null);
        frame.setlocal("__repr__", function);
        return frame.getf_locals();
    }

    /**
     * Stores the position number and code that the ImpactGroup filters compare against.
     */
    public PyObject impactObjectPositionInitBody(PyFrame frame, ThreadState threadState) {
        frame.setline(200);
        PyObject value = frame.getlocal(1);
        frame.getlocal(0).__setattr__("positionNumber", value);
        frame.setline(201);
        value = frame.getlocal(2);
        frame.getlocal(0).__setattr__("code", value);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Example: positionNumber 3 and code "A" render as <ImpactObjectPosition(3,A)>.
     */
    public PyObject impactObjectPositionReprBody(PyFrame frame, ThreadState threadState) {
        frame.setline(203);
        PyObject format = impactObjectPositionReprFormat;
        PyObject[] values = new PyObject[]{frame.getlocal(0).__getattr__("positionNumber"), frame.getlocal(0).__getattr__("code")};
        PyTuple tuple = new PyTuple(values);
        PyObject result = format._mod(tuple);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Five members, each from its own enum.Item() call; aggregateImpact tests the interaction type
     * against each with ==.
     */
    public PyObject interactionTypeBody(PyFrame frame, ThreadState threadState) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setline(208);
        PyObject item = frame.getname("enum").__getattr__("Item").__call__(threadState);
        frame.setlocal("ALL", item);
        frame.setline(209);
        item = frame.getname("enum").__getattr__("Item").__call__(threadState);
        frame.setlocal("FIRST", item);
        frame.setline(210);
        item = frame.getname("enum").__getattr__("Item").__call__(threadState);
        frame.setlocal("LAST", item);
        frame.setline(211);
        item = frame.getname("enum").__getattr__("Item").__call__(threadState);
        frame.setlocal("MAX", item);
        frame.setline(212);
        item = frame.getname("enum").__getattr__("Item").__call__(threadState);
        frame.setlocal("MIN", item);
        return frame.getf_locals();
    }

    /**
     * Reduces a list of groups to one result by interaction type: ALL merges them into a new
     * group, FIRST and LAST return the end groups, MAX and MIN return the group with the largest
     * or smallest total absolute value among groups whose total is not None. The checks are
     * separate ifs, not else-ifs, so a later match would overwrite an earlier one; a type matching
     * none of them leaves the result None.
     */
    public PyObject aggregateImpactBody(PyFrame frame, ThreadState threadState) {
        frame.setline(222);
        PyString docString = aggregateImpactDoc;
        frame.setline(223);
        // A separate logger named by aggregateLoggerName, fetched on every call rather than
        // reusing the module's "log".
        PyObject logger = frame.getglobal("logging").__getattr__("getLogger").__call__(threadState, aggregateLoggerName);
        frame.setlocal(2, logger);
        frame.setline(224);
        frame.getlocal(2).__getattr__("debug").__call__(threadState, aggregateLogMessage, frame.getlocal(1));
        frame.setline(225);
        frame.setlocal(3, frame.getglobal("None"));
        frame.setline(226);
        PyObject condition = frame.getlocal(1)._eq(frame.getglobal("InteractionType").__getattr__("ALL"));
        if (condition.__nonzero__()) {
            frame.setline(227);
            // The merged group receives impacts through addImpacts, so the addImpact rules apply:
            // PURE and BRANCH impacts may be split or replaced, and impacts of other types are not
            // stored.
            PyObject resImpactGroup = frame.getglobal("ImpactGroup").__call__(threadState);
            frame.setlocal(4, resImpactGroup);
            frame.setline(228);
            PyObject iterator = frame.getlocal(0).__iter__();

            while (true) {
                frame.setline(228);
                PyObject item = iterator.__iternext__();
                if (item == null) {
                    frame.setline(232);
                    frame.setlocal(3, frame.getlocal(4));
                    break;
                }

                frame.setlocal(5, item);
                frame.setline(229);
                frame.getlocal(2).__getattr__("debug").__call__(threadState, addToResultLogMessage, frame.getlocal(5));
                frame.setline(230);
                frame.getlocal(4).__getattr__("addImpacts").__call__(threadState, frame.getlocal(5).__getattr__("getImpacts").__call__(threadState));
                frame.setline(231);
                PyObject check = frame.getlocal(5).__getattr__("check");
                // check is overwritten on every pass, so the merged group ends with the check of
                // the last group in the list, or None when the list is empty.
                frame.getlocal(4).__setattr__("check", check);
            }
        }

        frame.setline(233);
        condition = frame.getlocal(1)._eq(frame.getglobal("InteractionType").__getattr__("FIRST"));
        if (condition.__nonzero__()) {
            frame.setline(234);
            // An empty list leaves the result None for FIRST, LAST, MAX and MIN; only ALL returns
            // a group, an empty one, for an empty list.
            condition = frame.getglobal("len").__call__(threadState, frame.getlocal(0))._gt(zero);
            if (condition.__nonzero__()) {
                frame.setline(235);
                frame.setlocal(3, frame.getlocal(0).__getitem__(zero));
            }
        }

        frame.setline(236);
        condition = frame.getlocal(1)._eq(frame.getglobal("InteractionType").__getattr__("LAST"));
        if (condition.__nonzero__()) {
            frame.setline(237);
            condition = frame.getglobal("len").__call__(threadState, frame.getlocal(0))._gt(zero);
            if (condition.__nonzero__()) {
                frame.setline(238);
                // Index -1 selects the last group; as with FIRST, the result is the caller's own
                // group object, not a copy.
                frame.setlocal(3, frame.getlocal(0).__getitem__(minusOne));
            }
        }

        frame.setline(239);
        condition = frame.getlocal(1)._eq(frame.getglobal("InteractionType").__getattr__("MAX"));
        if (condition.__nonzero__()) {
            frame.setline(240);
            condition = frame.getglobal("len").__call__(threadState, frame.getlocal(0))._gt(zero);
            if (condition.__nonzero__()) {
                frame.setline(241);
                PyObject max = frame.getglobal("max");
                PyObject filter = frame.getglobal("filter");
                frame.setline(241);
                PyObject predicate = new PyFunction(frame.f_globals, Py.EmptyObjects, maxFilterCode, (PyObject) null);
                // Groups whose total is None, such as groups with no impacts, are dropped first;
                // if all are dropped, max gets an empty list and raises ValueError. Example:
                // totals None, 5.0 and 3.0 leave two candidates and max returns the group
                // totalling 5.0; on a tie the first such group wins.
                PyObject candidates = filter.__call__(threadState, predicate, frame.getlocal(0));
                frame.setline(241);
                PyObject key = new PyFunction(frame.f_globals, Py.EmptyObjects, maxKeyCode, (PyObject) null);
                PyObject[] args = new PyObject[]{candidates, key};
                String[] keywords = new String[]{"key"};
                PyObject result = max.__call__(threadState, args, keywords);
                frame.setlocal(3, result);
            }
        }

        frame.setline(242);
        condition = frame.getlocal(1)._eq(frame.getglobal("InteractionType").__getattr__("MIN"));
        if (condition.__nonzero__()) {
            frame.setline(243);
            condition = frame.getglobal("len").__call__(threadState, frame.getlocal(0))._gt(zero);
            if (condition.__nonzero__()) {
                frame.setline(244);
                PyObject min = frame.getglobal("min");
                PyObject filter = frame.getglobal("filter");
                frame.setline(244);
                PyObject predicate = new PyFunction(frame.f_globals, Py.EmptyObjects, minFilterCode, (PyObject) null);
                // Same filtering as MAX: with totals None, 5.0 and 3.0, min returns the group
                // totalling 3.0, and an input where every total is None makes min raise
                // ValueError.
                PyObject candidates = filter.__call__(threadState, predicate, frame.getlocal(0));
                frame.setline(244);
                PyObject key = new PyFunction(frame.f_globals, Py.EmptyObjects, minKeyCode, (PyObject) null);
                PyObject[] args = new PyObject[]{candidates, key};
                String[] keywords = new String[]{"key"};
                PyObject result = min.__call__(threadState, args, keywords);
                frame.setlocal(3, result);
            }
        }

        frame.setline(245);
        frame.getlocal(2).__getattr__("debug").__call__(threadState, aggregatedLogMessage, frame.getlocal(3));
        frame.setline(246);
        PyObject resultImpact = frame.getlocal(3);
        frame.f_lasti = -1;
        return resultImpact;
    }

    /**
     * Keeps a group only when its total is not None, which excludes every group holding no
     * impacts.
     */
    public PyObject maxFilterBody(PyFrame frame, ThreadState threadState) {
        frame.setline(241);
        PyObject result = frame.getlocal(0).__getattr__("getTotalAbsoluteValue").__call__(threadState)._ne(frame.getglobal("None"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Key for max: the group's total absolute value, computed again here separately from the
     * filter call.
     */
    public PyObject maxKeyBody(PyFrame frame, ThreadState threadState) {
        frame.setline(241);
        PyObject result = frame.getlocal(0).__getattr__("getTotalAbsoluteValue").__call__(threadState);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Keeps a group for MIN only when its total is not None, the same test as for MAX.
     */
    public PyObject minFilterBody(PyFrame frame, ThreadState threadState) {
        frame.setline(244);
        PyObject result = frame.getlocal(0).__getattr__("getTotalAbsoluteValue").__call__(threadState)._ne(frame.getglobal("None"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Key for min: the group's total absolute value, recomputed for each candidate.
     */
    public PyObject minKeyBody(PyFrame frame, ThreadState threadState) {
        frame.setline(244);
        PyObject result = frame.getlocal(0).__getattr__("getTotalAbsoluteValue").__call__(threadState);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Rounds to two decimal places with the built-in round; example: 3.3333 becomes 3.33 and 6.666
     * becomes 6.67.
     */
    public PyObject innerRoundBody(PyFrame frame, ThreadState threadState) {
        frame.setline(249);
        PyObject result = frame.getglobal("round").__call__(threadState, frame.getlocal(0), two);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Enum body with a single member, created by one enum.Item() call.
     */
    public PyObject impactModeBody(PyFrame frame, ThreadState threadState) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setline(252);
        PyObject item = frame.getname("enum").__getattr__("Item").__call__(threadState);
        frame.setlocal("BYDISCKIT", item);
        return frame.getf_locals();
    }

    // positions united into one: the position keeps qty and takes over unitedPositions {posnum: qty}
    public PyObject uniteImpactBody(PyFrame frame, ThreadState threadState) {
        // Keyword arguments set type, impactObject and qty, so absoluteValue keeps the default 0;
        // the unitedPositions attribute exists only on impacts built here.
        frame.setline(256);
        PyObject impactClass = frame.getglobal("Impact");
        PyObject[] args = new PyObject[]{frame.getglobal("ImpactType").__getattr__("MODIFY"), frame.getlocal(0), frame.getlocal(1)};
        String[] keywords = new String[]{"type", "impactObject", "qty"};
        PyObject result = impactClass.__call__(threadState, args, keywords);
        frame.setlocal(3, result);
        frame.setline(257);
        PyObject unitedPositions = frame.getlocal(2);
        frame.getlocal(3).__setattr__("unitedPositions", unitedPositions);
        frame.setline(258);
        result = frame.getlocal(3);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Builds every constant and code object. instance must be set first because each Py.newCode
     * call below passes it as the function table. Each call gives the argument count, the slot
     * names, the Python name and the id that call_function switches on, followed by the cell and
     * free variable names where a closure needs them.
     */
    public impact$py(String filename) {
        impact$py.instance = this;
        impactDoc = PyString.fromInterned("\n    Impact\n    ");
        addToResultLogMessage = PyString.fromInterned("add  to result impactGroup %s");
        addImpactsDoc = PyString.fromInterned("\n        Add list of impact\n        ");
        addImpactLogMessage = PyString.fromInterned("add impact %s");
        distributedLogMessage = PyString.fromInterned("distributed %s");
        addImpactDoc = PyString.fromInterned("\n        Add impact\n        ");
        getTotalAbsoluteValueDoc = PyString.fromInterned("\n        Aggregate  absolute value of all impacts in group\n        ");
        typeFormat = PyString.fromInterned("%s");
        reprStart = PyString.fromInterned("<ImpactGroup(\n");
        distributeImpactDoc = PyString.fromInterned("\n        Distribute impact (removed in last step) to receivers\n        ");
        impactGroupDoc = PyString.fromInterned("\n    Group of impacts\n    ");
        aggregatedLogMessage = PyString.fromInterned("Aggregated impacts=%s");
        impactInitDoc = PyString.fromInterned("\n        type - type of impact. ImpactType (ImpactType.PURE,ImpactType.ADD,ImpactType.REMOVE)\n        campaign - DicountCampaign\n        discount - Discount\n        absoluteValue - absolute value of discount\n        qty - quantity of goods\n        ");
        impactBranchReprFormat = PyString.fromInterned("<%15s(%s,qty=%4s,branchDetails=%s)>");
        moduleDoc = PyString.fromInterned("\nCreated on 18.06.2010\n\n@author: devuser\n");
        minusOne = Py.newInteger(-1);
        aggregateLoggerName = PyString.fromInterned("AggregateImpact");
        impactName = PyString.fromInterned("Impact");
        reprEnd = PyString.fromInterned(")>");
        aggregateImpactDoc = PyString.fromInterned("\n    Aggregate impacts for current hierarchy level\n    \n    impactGroups[] - list of ImpactGroup\n    interactionType - type of interaction. InteractionType (ALL, FIRST, LAST, MAX, MIN)\n    \n    return one ImpactGroup\n    ");
        sumImpactQtyDoc = PyString.fromInterned("\n        Sum impact qty\n        ");
        impactReprFormat = PyString.fromInterned("<%15s(%s,qty=%4s,absoluteValue=%s)>");
        distributeLogMessage = PyString.fromInterned("distribute %s  to %s");
        aggregateLogMessage = PyString.fromInterned("aggregate impacts. interactionType=%s");
        sourcePath = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/impact.py");
        impactObjectPositionReprFormat = PyString.fromInterned("<ImpactObjectPosition(%s,%s)>");
        distributedImpactsLogMessage = PyString.fromInterned("distributed impacts %s");
        two = Py.newInteger(2);
        one = Py.newInteger(1);
        zero = Py.newInteger(0);
        reprLine = PyString.fromInterned("   %s\n");
        // Module and class bodies have no slots and bind names by string with setlocal; function
        // bodies use the slot order of their varNames, so getlocal(1) in a body is the second name
        // listed for its code.
        String[] varNames = new String[0];
        moduleCode = Py.newCode(0, varNames, filename, "<module>", 0, false, false, instance, 0, (String[]) null, (String[]) null, 0, 4096);
        varNames = new String[0];
        impactGroupCode = Py.newCode(0, varNames, filename, "ImpactGroup", 16, false, false, instance, 1, (String[]) null, (String[]) null, 0, 4096);
        varNames = new String[]{"self"};
        impactGroupInitCode = Py.newCode(1, varNames, filename, "__init__", 20, false, false, instance, 2, (String[]) null, (String[]) null, 0, 4097);
        varNames = new String[]{"self", "total", "impact"};
        getTotalAbsoluteValueCode = Py.newCode(1, varNames, filename, "getTotalAbsoluteValue", 24, false, false, instance, 3, (String[]) null, (String[]) null, 0, 4097);
        varNames = new String[]{"self", "res", "impact"};
        impactGroupReprCode = Py.newCode(1, varNames, filename, "__repr__", 33, false, false, instance, 4, (String[]) null, (String[]) null, 0, 4097);
        // code is a cell variable here and a free variable of the lambda below;
        // getImpactsByCodeBody moves argument slot 1 into cell 0 and the lambda reads it with
        // getderef(0).
        varNames = new String[]{"self", "code"};
        String[] cellNames = new String[]{"code"};
        getImpactsByCodeCode = Py.newCode(2, varNames, filename, "getImpactsByCode", 41, false, false, instance, 5, cellNames, (String[]) null, 0, 4097);
        varNames = new String[]{"structImpact"};
        cellNames = new String[]{"code"};
        impactByCodeFilterCode = Py.newCode(1, varNames, filename, "<lambda>", 42, false, false, instance, 6, (String[]) null, cellNames, 0, 4097);
        varNames = new String[]{"self", "code"};
        cellNames = new String[]{"code"};
        getImpactsAddByCodeCode = Py.newCode(2, varNames, filename, "getImpactsAddByCode", 44, false, false, instance, 7, cellNames, (String[]) null, 0, 4097);
        varNames = new String[]{"structImpact"};
        cellNames = new String[]{"code"};
        impactAddByCodeFilterCode = Py.newCode(1, varNames, filename, "<lambda>", 45, false, false, instance, 8, (String[]) null, cellNames, 0, 4097);
        varNames = new String[]{"self", "positionNumber"};
        cellNames = new String[]{"positionNumber"};
        getImpactsAddByPositionNumberCode = Py.newCode(2, varNames, filename, "getImpactsAddByPositionNumber", 47, false, false, instance, 9, cellNames, (String[]) null, 0, 4097);
        varNames = new String[]{"structImpact"};
        cellNames = new String[]{"positionNumber"};
        impactAddByPositionFilterCode = Py.newCode(1, varNames, filename, "<lambda>", 48, false, false, instance, 10, (String[]) null, cellNames, 0, 4097);
        // Two cells, code then positionNumber, in the same order as the lambda's free variables,
        // so getderef(0) and getderef(1) line up with them.
        varNames = new String[]{"self", "code", "positionNumber"};
        cellNames = new String[]{"code", "positionNumber"};
        getImpactsPureByCodeAndPositionNumberCode = Py.newCode(3, varNames, filename, "getImpactsPureByCodeAndPositionNumber", 50, false, false, instance, 11, cellNames, (String[]) null, 0, 4097);
        varNames = new String[]{"structImpact"};
        cellNames = new String[]{"code", "positionNumber"};
        impactPureFilterCode = Py.newCode(1, varNames, filename, "<lambda>", 51, false, false, instance, 12, (String[]) null, cellNames, 0, 4097);
        varNames = new String[]{"self", "positionNumber"};
        cellNames = new String[]{"positionNumber"};
        getImpactRemoveByPositionNumberCode = Py.newCode(2, varNames, filename, "getImpactRemoveByPositionNumber", 53, false, false, instance, 13, cellNames, (String[]) null, 0, 4097);
        varNames = new String[]{"structImpact"};
        cellNames = new String[]{"positionNumber"};
        impactRemoveFilterCode = Py.newCode(1, varNames, filename, "<lambda>", 54, false, false, instance, 14, (String[]) null, cellNames, 0, 4097);
        varNames = new String[]{"self", "positionNumber"};
        cellNames = new String[]{"positionNumber"};
        getImpactsBranchByPositionNumberCode = Py.newCode(2, varNames, filename, "getImpactsBranchByPositionNumber", 56, false, false, instance, 15, cellNames, (String[]) null, 0, 4097);
        varNames = new String[]{"x"};
        cellNames = new String[]{"positionNumber"};
        impactBranchFilterCode = Py.newCode(1, varNames, filename, "<lambda>", 57, false, false, instance, 16, (String[]) null, cellNames, 0, 4097);
        // Two arguments (self, impact); slot 2 holds the lookup result and slot 3 the current loop
        // item.
        varNames = new String[]{"self", "impact", "res", "i"};
        addImpactCode = Py.newCode(2, varNames, filename, "addImpact", 59, false, false, instance, 17, (String[]) null, (String[]) null, 0, 4097);
        // Slot 3, plus, is a local that holds either the first Impact's qty or the running sum.
        varNames = new String[]{"self", "x", "y", "plus"};
        sumImpactQtyCode = Py.newCode(3, varNames, filename, "sumImpactQty", 80, false, false, instance, 18, (String[]) null, (String[]) null, 0, 4097);
        // Three arguments (self, impact, branchImpact); the remaining names are loop locals held
        // in slots 3 to 8.
        varNames = new String[]{"self", "impact", "branchImpact", "remain", "qty", "impacts", "idx", "branchDetail", "newimpact"};
        distributeImpactToBranchesCode = Py.newCode(3, varNames, filename, "distributeImpactToBranches", 89, false, false, instance, 19, (String[]) null, (String[]) null, 0, 4097);
        varNames = new String[]{"x"};
        branchDetailQuantityCode = Py.newCode(1, varNames, filename, "<lambda>", 91, false, false, instance, 20, (String[]) null, (String[]) null, 0, 4097);
        // Two arguments (self, impact); slots 2 to 8 hold the receivers, total qty, remainder,
        // result list, loop index, current copy and logging group.
        varNames = new String[]{"self", "impact", "res", "qty", "remain", "distributed", "index", "newimpact", "distributedGroup"};
        distributeImpactCode = Py.newCode(2, varNames, filename, "distributeImpact", 106, false, false, instance, 21, (String[]) null, (String[]) null, 0, 4097);
        varNames = new String[]{"self", "impacts"};
        addImpactsCode = Py.newCode(2, varNames, filename, "addImpacts", 134, false, false, instance, 22, (String[]) null, (String[]) null, 0, 4097);
        varNames = new String[]{"self"};
        getImpactsCode = Py.newCode(1, varNames, filename, "getImpacts", 140, false, false, instance, 23, (String[]) null, (String[]) null, 0, 4097);
        varNames = new String[0];
        impactTypeCode = Py.newCode(0, varNames, filename, "ImpactType", 144, false, false, instance, 24, (String[]) null, (String[]) null, 0, 4096);
        varNames = new String[0];
        impactCode = Py.newCode(0, varNames, filename, "Impact", 153, false, false, instance, 25, (String[]) null, (String[]) null, 0, 4096);
        // Twelve arguments: self plus eleven parameters, all of which have defaults, so Impact()
        // with no arguments is valid.
        varNames = new String[]{"self", "type", "campaign", "discount", "order", "absoluteValue", "impactObject", "date", "innerObject", "qty", "mode", "discountRate"};
        impactInitCode = Py.newCode(12, varNames, filename, "__init__", 158, false, false, instance, 26, (String[]) null, (String[]) null, 0, 4097);
        // No self in the list: branchImpact is a staticmethod taking impactObject and
        // branchDetails, with result as its only local.
        varNames = new String[]{"impactObject", "branchDetails", "result"};
        branchImpactCode = Py.newCode(2, varNames, filename, "branchImpact", 177, false, false, instance, 27, (String[]) null, (String[]) null, 0, 4097);
        varNames = new String[]{"self"};
        impactReprCode = Py.newCode(1, varNames, filename, "__repr__", 183, false, false, instance, 28, (String[]) null, (String[]) null, 0, 4097);
        varNames = new String[0];
        impactObjectCode = Py.newCode(0, varNames, filename, "ImpactObject", 189, false, false, instance, 29, (String[]) null, (String[]) null, 0, 4096);
        varNames = new String[0];
        impactObjectCheckCode = Py.newCode(0, varNames, filename, "ImpactObjectCheck", 192, false, false, instance, 30, (String[]) null, (String[]) null, 0, 4096);
        varNames = new String[]{"self"};
        impactObjectCheckInitCode = Py.newCode(1, varNames, filename, "__init__", 193, false, false, instance, 31, (String[]) null, (String[]) null, 0, 4097);
        varNames = new String[0];
        impactObjectPositionCode = Py.newCode(0, varNames, filename, "ImpactObjectPosition", 198, false, false, instance, 32, (String[]) null, (String[]) null, 0, 4096);
        varNames = new String[]{"self", "positionNumber", "code"};
        impactObjectPositionInitCode = Py.newCode(3, varNames, filename, "__init__", 199, false, false, instance, 33, (String[]) null, (String[]) null, 0, 4097);
        varNames = new String[]{"self"};
        impactObjectPositionReprCode = Py.newCode(1, varNames, filename, "__repr__", 202, false, false, instance, 34, (String[]) null, (String[]) null, 0, 4097);
        varNames = new String[0];
        interactionTypeCode = Py.newCode(0, varNames, filename, "InteractionType", 207, false, false, instance, 35, (String[]) null, (String[]) null, 0, 4096);
        // Two arguments, both defaulted by moduleBody, so aggregateImpact() can be called with
        // none.
        varNames = new String[]{"impactGroups", "interactionType", "log", "resultImpact", "resImpactGroup", "impactGroup"};
        aggregateImpactCode = Py.newCode(2, varNames, filename, "aggregateImpact", 214, false, false, instance, 36, (String[]) null, (String[]) null, 0, 4097);
        varNames = new String[]{"impactGroup"};
        maxFilterCode = Py.newCode(1, varNames, filename, "<lambda>", 241, false, false, instance, 37, (String[]) null, (String[]) null, 0, 4097);
        varNames = new String[]{"impactGroup"};
        maxKeyCode = Py.newCode(1, varNames, filename, "<lambda>", 241, false, false, instance, 38, (String[]) null, (String[]) null, 0, 4097);
        varNames = new String[]{"impactGroup"};
        minFilterCode = Py.newCode(1, varNames, filename, "<lambda>", 244, false, false, instance, 39, (String[]) null, (String[]) null, 0, 4097);
        varNames = new String[]{"impactGroup"};
        minKeyCode = Py.newCode(1, varNames, filename, "<lambda>", 244, false, false, instance, 40, (String[]) null, (String[]) null, 0, 4097);
        varNames = new String[]{"value"};
        innerRoundCode = Py.newCode(1, varNames, filename, "innerRound", 248, false, false, instance, 41, (String[]) null, (String[]) null, 0, 4097);
        varNames = new String[0];
        impactModeCode = Py.newCode(0, varNames, filename, "ImpactMode", 251, false, false, instance, 42, (String[]) null, (String[]) null, 0, 4096);
        // Three arguments for the static uniteImpact; result is its only local.
        varNames = new String[]{"impactObject", "qty", "unitedPositions", "result"};
        uniteImpactCode = Py.newCode(3, varNames, filename, "uniteImpact", 254, false, false, instance, 43, (String[]) null, (String[]) null, 0, 4097);
    }

    /**
     * Entry code object the runtime executes to run the module top level.
     */
    public PyCode getMain() {
        return moduleCode;
    }

    /**
     * Runs the module as a script: builds an instance with a fixed filename, wraps its module code
     * in a bootstrap and hands it to the runtime with the command-line arguments.
     */
    public static void main(String[] args) throws Exception {
        Py.runMain(CodeLoader.createSimpleBootstrap(new impact$py("sybenix/impact$py").getMain()), args);
    }

    /**
     * Lets the runtime create this class through reflection on its String constructor when the
     * module is loaded.
     */
    public static CodeBootstrap getCodeBootstrap() {
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(impact$py.class);
    }

    // dispatches a code object's function id to its body
    public PyObject call_function(int functionId, PyFrame frame, ThreadState threadState) {
        // Ids 0 through 43 each map to one body; any other id returns null. A new body needs both
        // a newCode call with a fresh id in the constructor and a matching case here.
        switch (functionId) {
            case 0:
                return this.moduleBody(frame, threadState);
            case 1:
                return this.impactGroupBody(frame, threadState);
            case 2:
                return this.impactGroupInitBody(frame, threadState);
            case 3:
                return this.getTotalAbsoluteValueBody(frame, threadState);
            case 4:
                return this.impactGroupReprBody(frame, threadState);
            case 5:
                return this.getImpactsByCodeBody(frame, threadState);
            case 6:
                return this.impactByCodeFilterBody(frame, threadState);
            case 7:
                return this.getImpactsAddByCodeBody(frame, threadState);
            case 8:
                return this.impactAddByCodeFilterBody(frame, threadState);
            case 9:
                return this.getImpactsAddByPositionNumberBody(frame, threadState);
            case 10:
                return this.impactAddByPositionFilterBody(frame, threadState);
            case 11:
                return this.getImpactsPureByCodeAndPositionNumberBody(frame, threadState);
            case 12:
                return this.impactPureFilterBody(frame, threadState);
            case 13:
                return this.getImpactRemoveByPositionNumberBody(frame, threadState);
            case 14:
                return this.impactRemoveFilterBody(frame, threadState);
            case 15:
                return this.getImpactsBranchByPositionNumberBody(frame, threadState);
            case 16:
                return this.impactBranchFilterBody(frame, threadState);
            case 17:
                return this.addImpactBody(frame, threadState);
            case 18:
                return this.sumImpactQtyBody(frame, threadState);
            case 19:
                return this.distributeImpactToBranchesBody(frame, threadState);
            case 20:
                return this.branchDetailQuantityBody(frame, threadState);
            case 21:
                return this.distributeImpactBody(frame, threadState);
            case 22:
                return this.addImpactsBody(frame, threadState);
            case 23:
                return this.getImpactsBody(frame, threadState);
            case 24:
                return this.impactTypeBody(frame, threadState);
            case 25:
                return this.impactBody(frame, threadState);
            case 26:
                return this.impactInitBody(frame, threadState);
            case 27:
                return this.branchImpactBody(frame, threadState);
            case 28:
                return this.impactReprBody(frame, threadState);
            case 29:
                return this.impactObjectBody(frame, threadState);
            case 30:
                return this.impactObjectCheckBody(frame, threadState);
            case 31:
                return this.impactObjectCheckInitBody(frame, threadState);
            case 32:
                return this.impactObjectPositionBody(frame, threadState);
            case 33:
                return this.impactObjectPositionInitBody(frame, threadState);
            case 34:
                return this.impactObjectPositionReprBody(frame, threadState);
            case 35:
                return this.interactionTypeBody(frame, threadState);
            case 36:
                return this.aggregateImpactBody(frame, threadState);
            case 37:
                return this.maxFilterBody(frame, threadState);
            case 38:
                return this.maxKeyBody(frame, threadState);
            case 39:
                return this.minFilterBody(frame, threadState);
            case 40:
                return this.minKeyBody(frame, threadState);
            case 41:
                return this.innerRoundBody(frame, threadState);
            case 42:
                return this.impactModeBody(frame, threadState);
            case 43:
                return this.uniteImpactBody(frame, threadState);
            default:
                return null;
        }
    }
}

/*
 * Works out how many times a discount kit fits into a receipt and produces the discount, unite and
 * structure impacts for the positions it uses, running as a Python module on Jython. The module
 * body imports the helper classes, creates a logger and builds the KitLogic class, whose methods
 * are code objects reached by index through call_function. findKit drives the work: it wraps the
 * eligible goods, builds and sorts the kit items, and then calls distributeForKitItems,
 * distributeCommon, calcOccurrences and selectPositions in that order. It then turns the sets and
 * lists that applyDisc filled into impacts. These collections and the nextPosNum counter live on
 * the KitLogic instance, so findKit must create them before selectPositions runs.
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

@APIVersion(32)
@MTime(1749642840000L)
public class kitlogic$py extends PyFunctionTable implements PyRunnable {
    /**
     * Instance most recently built; the constructor hands it to every Py.newCode call as the
     * function table and also reassigns the static code fields, so building a second instance
     * rebinds all of them to the new one.
     */
    static kitlogic$py self;

    /**
     * Interned byte-string constants: dictionary keys read from position and goods data, the
     * logger name, the config section and key, the source path and the docstrings attached to the
     * methods.
     */
    static PyString CODE_KEY, CATALOGS_PARENT_KEY, GET_NEXT_POS_NUM_DOC, CLASS_DOC, SOURCE_FILE, PACKING_MODE_KEY, APPLY_DISC_DOC, CATALOGS_KEY, POS_FILTER_KEY, LOGGER_NAME, SELECT_POSITIONS_DOC, CONFIG_SECTION, CATALOG_ID_KEY, DISTRIBUTE_FOR_KIT_ITEMS_DOC, CONFIG_UNITE_KEY, DISTRIBUTE_COMMON_DOC, CALC_OCCURRENCES_DOC;

    /**
     * Unicode log messages; the ones containing %s are filled with the % operator (_mod) before
     * being handed to the logger, and the rest are passed as they are.
     */
    static PyUnicode PURE_IMPACTS_LOG, POSITIONS_IN_KIT_LOG, NO_UNITE_LOG_MESSAGE, UNITE_LOG_SUFFIX, KIT_SEARCH_LOG, OCCURRENCE_COUNT_LOG, UNITE_LOG_PREFIX, NOT_WEIGHTED_WARNING_FORMAT, STRUCTURE_IMPACTS_LOG, UNITE_IMPACTS_LOG, DISTRIBUTION_LOG;

    /**
     * ROUND_DIGITS is the number of decimal places given to round() wherever quantities are
     * compared; ONE and ZERO are the integer literals used in comparisons, in the counter
     * increment and in setQuantity.
     */
    static PyInteger ROUND_DIGITS, ONE, ZERO;

    /**
     * Tolerance below which a needed or available quantity counts as nothing in selectPositions,
     * so an unrounded bquant such as 0.0004 is skipped instead of producing a tiny part.
     */
    static PyFloat EPSILON;

    /**
     * Code objects for the module body, the class body, the eight methods and the three lambdas;
     * each is created in the constructor with the index that call_function dispatches on.
     */
    static PyCode moduleCode;
    static PyCode kitLogicClassCode;
    static PyCode initCode;
    static PyCode getNextPosNumCode;
    static PyCode distributeForKitItemsCode;
    static PyCode catalogIdLambdaCode;
    static PyCode applyDiscCode;
    static PyCode distributeCommonCode;
    static PyCode calcOccurrencesCode;
    static PyCode selectPositionsCode;
    static PyCode findKitCode;
    static PyCode discRateIsNoneLambdaCode;
    static PyCode posNumLambdaCode;

    // Initialize the module constants.
    private static void initConstants() {
        // The assignments below can run in any order; they only have to be done before any method
        // body executes, which is why the constructor calls this first.
        CODE_KEY = PyString.fromInterned("code");
        CATALOGS_PARENT_KEY = PyString.fromInterned("tmc");
        GET_NEXT_POS_NUM_DOC = PyString.fromInterned("");
        CLASS_DOC = PyString.fromInterned("");
        SOURCE_FILE = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/kitlogic/kitlogic.py");
        PACKING_MODE_KEY = PyString.fromInterned("packingMode");
        APPLY_DISC_DOC = PyString.fromInterned("");
        PURE_IMPACTS_LOG = PyUnicode.fromInterned("\u0421\u043a\u0438\u0434\u043e\u0447\u043d\u044b\u0435 \u0432\u043e\u0437\u0434\u0435\u0439\u0441\u0442\u0432\u0438\u044f - %s");
        CATALOGS_KEY = PyString.fromInterned("catalogs");
        POS_FILTER_KEY = PyString.fromInterned("partOfDisKit");
        POSITIONS_IN_KIT_LOG = PyUnicode.fromInterned("\u041d\u043e\u043c\u0435\u0440\u0430 \u043f\u043e\u0437\u0438\u0446\u0438\u0439 \u043a\u043e\u0442\u043e\u0440\u044b\u0435 \u043f\u043e\u043f\u0430\u043b\u0438 \u0432 \u043d\u0430\u0431\u043e\u0440 - %s");
        LOGGER_NAME = PyString.fromInterned("KitLogic");
        NO_UNITE_LOG_MESSAGE = PyUnicode.fromInterned("");
        UNITE_LOG_SUFFIX = PyUnicode.fromInterned("");
        SELECT_POSITIONS_DOC = PyString.fromInterned("");
        KIT_SEARCH_LOG = PyUnicode.fromInterned("\u041f\u043e\u0438\u0441\u043a \u0432\u0445\u043e\u0436\u0434\u0435\u043d\u0438\u0439 \u043d\u0430\u0431\u043e\u0440\u0430 '%s' \u0432 \u0447\u0435\u043a");
        OCCURRENCE_COUNT_LOG = PyUnicode.fromInterned("\u041a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u0432\u0445\u043e\u0436\u0434\u0435\u043d\u0438\u0439 \u043d\u0430\u0431\u043e\u0440\u0430 - %s");
        CONFIG_SECTION = PyString.fromInterned("Discounts");
        CATALOG_ID_KEY = PyString.fromInterned("catalogid");
        UNITE_LOG_PREFIX = PyUnicode.fromInterned("\u041e\u0431\u044a\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435 \u043f\u043e\u0437\u0438\u0446\u0438\u0439 ");
        DISTRIBUTE_FOR_KIT_ITEMS_DOC = PyString.fromInterned("");
        // This format has two %s placeholders, so it is applied to a tuple of the position and the
        // kit item name rather than to a single value.
        NOT_WEIGHTED_WARNING_FORMAT = PyUnicode.fromInterned("\u041d\u0435 \u0432\u0435\u0441\u043e\u0432\u0430\u044f \u043f\u043e\u0437\u0438\u0446\u0438\u044f %s \u043d\u0435 \u043c\u043e\u0436\u0435\u0442 \u0443\u0447\u0430\u0441\u0442\u0432\u043e\u0432\u0430\u0442\u044c \u0432 \u0447\u0430\u0441\u0442\u0438 \u043d\u0430\u0431\u043e\u0440\u0430 \u0441 \u0434\u0440\u043e\u0431\u043d\u044b\u043c \u043a\u043e\u043b-\u0432\u043e\u043c %s");
        STRUCTURE_IMPACTS_LOG = PyUnicode.fromInterned("C\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u043d\u044b\u0435 \u0432\u043e\u0437\u0434\u0435\u0439\u0441\u0442\u0432\u0438\u044f - %s");
        UNITE_IMPACTS_LOG = PyUnicode.fromInterned("\u0412\u043e\u0437\u0434\u0435\u0439\u0441\u0442\u0432\u0438\u044f \u043e\u0431\u044a\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f - %s");
        DISTRIBUTION_LOG = PyUnicode.fromInterned("\u0420\u0430\u0441\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u0438\u0435 \u043f\u043e\u0437\u0438\u0446\u0438\u0439 \u043f\u043e \u0447\u0430\u0441\u0442\u044f\u043c \u043d\u0430\u0431\u043e\u0440\u0430 - %s");
        // Rounding to three places matches EPSILON: a positive value rounded this way is either
        // 0.0 or at least 0.001, so the < EPSILON tests on rounded values only catch real zeros.
        ROUND_DIGITS = Py.newInteger(3);
        ONE = Py.newInteger(1);
        ZERO = Py.newInteger(0);
        EPSILON = Py.newFloat(0.001);
        CONFIG_UNITE_KEY = PyString.fromInterned("unitePositionsInKit");
        DISTRIBUTE_COMMON_DOC = PyString.fromInterned("");
        CALC_OCCURRENCES_DOC = PyString.fromInterned("");
    }

    /**
     * Builds every code object against the given file name. For each one, the argument count and
     * the variable-name array decide which frame slot, read with getlocal(index), holds which
     * parameter or local, and the integer after self selects the branch in call_function.
     */
    public kitlogic$py(String s) {

        // Assigned before the code objects are built because every Py.newCode call below receives
        // it as the function table.
        self = this;

        initConstants();

        // The module and class bodies take no arguments and have no numbered slots; their names
        // live in the frame dictionary through setlocal(String).
        moduleCode = Py.newCode(0, new String[0], s, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
        kitLogicClassCode = Py.newCode(0, new String[0], s, "KitLogic", 18, false, false, self, 1, null, null, 0, 4096);

        String[] varNames = new String[]{"self", "check", "kitObject", "discRate", "campaign", "discount"};
        // All six names are arguments, so slots 0 to 5 hold self, check, kitObject, discRate,
        // campaign and discount in that order.
        initCode = Py.newCode(6, varNames, s, "__init__", 29, false, false, self, 2, null, null, 0, 4097);

        varNames = new String[]{"self", "result"};
        getNextPosNumCode = Py.newCode(1, varNames, s, "getNextPosNum", 37, false, false, self, 3, null, null, 0, 4097);

        varNames = new String[]{"self", "positions", "pos", "", "", "posCatalogs"};
        // Two arguments (self, positions); slot 3 holds the loop index, slot 4 the kit item of
        // that index and slot 5 the set of catalog ids.
        distributeForKitItemsCode = Py.newCode(2, varNames, s, "distributeForKitItems", 45, false, false, self, 4, null, null, 0, 4097);

        varNames = new String[]{""};
        catalogIdLambdaCode = Py.newCode(1, varNames, s, "<lambda>", 62, false, false, self, 5, null, null, 0, 4097);

        varNames = new String[]{"self", "pos", "", "isPart", "klPos", "rateValue", "impact"};
        // Three arguments: self, the position or part in slot 1, and in slot 2 the kit item
        // wrapper that selectPositions passes; slots 3 to 6 are locals.
        applyDiscCode = Py.newCode(3, varNames, s, "applyDisc", 74, false, false, self, 6, null, null, 0, 4097);

        varNames = new String[]{"self", "_[114_16]", "", "commonPosSet", "commonPosCount", "_[117_34]", "weighSum", "_[119_28]", "factor", ""};
        // Slots 1, 5 and 7 hold the append methods of temporary lists while the comprehensions
        // run; slot 3 is the shared set, slot 8 the factor and slot 9 the loop variable of the
        // final loop.
        distributeCommonCode = Py.newCode(1, varNames, s, "distributeCommon", 110, false, false, self, 7, null, null, 0, 4097);

        varNames = new String[]{"self", "occurrenceCount", "_[132_31]", ""};
        calcOccurrencesCode = Py.newCode(1, varNames, s, "calcOccurrences", 128, false, false, self, 8, null, null, 0, 4097);

        varNames = new String[]{"self", "occurrenceCount", "unitePositionsInKit", "", "neededCount", "collector", "", "pos", "isPart", "klPos", "subCount", "posKey"};
        // Slot 1 is the occurrenceCount argument, slot 4 the quantity still needed, slot 5 the
        // collector used for uniting and slot 10 the quantity taken from the current position.
        selectPositionsCode = Py.newCode(2, varNames, s, "selectPositions", 137, false, false, self, 9, null, null, 0, 4097);

        varNames = new String[]{"self", "positions", "_[206_21]", "pos", "posPerKitItem", "_[211_25]", "", "", "occurrenceCount", "_[261_21]", "", "_[262_36]", "impact"};
        // findKit takes only self; every other slot is a local or a comprehension helper.
        findKitCode = Py.newCode(1, varNames, s, "findKit", 202, false, false, self, 10, null, null, 0, 4097);

        varNames = new String[]{""};
        // Each lambda takes a single argument in slot 0.
        discRateIsNoneLambdaCode = Py.newCode(1, varNames, s, "<lambda>", 213, false, false, self, 11, null, null, 0, 4097);

        varNames = new String[]{""};
        posNumLambdaCode = Py.newCode(1, varNames, s, "<lambda>", 253, false, false, self, 12, null, null, 0, 4097);
    }

    /**
     * Returns the module-body code; running it defines the module globals, including the KitLogic
     * class.
     */
    public PyCode getMain() {
        return moduleCode;
    }

    /**
     * Lets the class be run as a script: builds the function table and executes the module body
     * through the simple bootstrap.
     */
    public static void main(String[] args) throws Exception {
        Py.runMain(CodeLoader.createSimpleBootstrap(new kitlogic$py("sybenix/kitlogic/kitlogic$py").getMain()), args);
    }

    /**
     * Bootstrap that creates the table reflectively through its String constructor when the module
     * is loaded by file name.
     */
    public static CodeBootstrap getCodeBootstrap() {
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(kitlogic$py.class);
    }

    /**
     * Index 0 is the module body, 1 the class body, 2 to 4 and 6 to 10 the methods, and 5, 11 and
     * 12 the lambdas; any other index returns null.
     */
    public PyObject call_function(int index, PyFrame frame, ThreadState threadState) {
        switch (index) {
            case 0:
                return this.f$0(frame, threadState);
            case 1:
                return this.KitLogic$1(frame, threadState);
            case 2:
                return this.__init__$2(frame, threadState);
            case 3:
                return this.getNextPosNum$3(frame, threadState);
            case 4:
                return this.distributeForKitItems$4(frame, threadState);
            case 5:
                return this.f$5(frame, threadState);
            case 6:
                return this.applyDisc$6(frame, threadState);
            case 7:
                return this.distributeCommon$7(frame, threadState);
            case 8:
                return this.calcOccurrences$8(frame, threadState);
            case 9:
                return this.selectPositions$9(frame, threadState);
            case 10:
                return this.findKit$10(frame, threadState);
            case 11:
                return this.f$11(frame, threadState);
            case 12:
                return this.f$12(frame, threadState);
            default:
                return null;
        }
    }

    /**
     * Module body: each import runs in order and a failing import raises before the logger and the
     * class are defined. At module level setlocal writes the module globals that the methods later
     * read with getglobal.
     */
    public PyObject f$0(PyFrame frame, ThreadState threadState) {

// line 3
        frame.setline(3);
        PyObject imp_return = imp.importOne("logging", frame, -1);
        frame.setlocal("logging", imp_return);

// line 5
        frame.setline(5);
        String[] import_names = new String[]{"PositionObject"};
        PyObject[] imp_from_return = imp.importFrom("sybenix.objectdiscount", import_names, frame, -1);
        frame.setlocal("PositionObject", imp_from_return[0]);

// line 6
        frame.setline(6);
        import_names = new String[]{"Impact", "ImpactType", "ImpactObjectPosition", "ImpactMode"};
        imp_from_return = imp.importFrom("sybenix.impact", import_names, frame, -1);
        frame.setlocal("Impact", imp_from_return[0]);
        frame.setlocal("ImpactType", imp_from_return[1]);
        frame.setlocal("ImpactObjectPosition", imp_from_return[2]);
        frame.setlocal("ImpactMode", imp_from_return[3]);

// line 7
        frame.setline(7);
        import_names = new String[]{"BranchDetail"};
        imp_from_return = imp.importFrom("sybenix.branchdetail", import_names, frame, -1);
        frame.setlocal("BranchDetail", imp_from_return[0]);

// line 8
        frame.setline(8);
        import_names = new String[]{"DiscountRateType"};
        imp_from_return = imp.importFrom("sybenix.discountrate", import_names, frame, -1);
        frame.setlocal("DiscountRateType", imp_from_return[0]);

// line 9
        frame.setline(9);
        import_names = new String[]{"Config"};
        imp_from_return = imp.importFrom("sybenix.config", import_names, frame, -1);
        frame.setlocal("Config", imp_from_return[0]);

// line 11
        frame.setline(11);
        import_names = new String[]{"KitObject", "KitObjectItem"};
        // Level -1 lets these bare module names be resolved relative to the current package first
        // and then absolutely, following Python 2 import rules.
        imp_from_return = imp.importFrom("kitobject", import_names, frame, -1);
        frame.setlocal("KitObject", imp_from_return[0]);
        frame.setlocal("KitObjectItem", imp_from_return[1]);

// line 12
        frame.setline(12);
        import_names = new String[]{"KlKitItem"};
        imp_from_return = imp.importFrom("klkititem", import_names, frame, -1);
        frame.setlocal("KlKitItem", imp_from_return[0]);

// line 13
        frame.setline(13);
        import_names = new String[]{"KlPosition"};
        imp_from_return = imp.importFrom("klposition", import_names, frame, -1);
        frame.setlocal("KlPosition", imp_from_return[0]);

// line 14
        frame.setline(14);
        import_names = new String[]{"KlPositionPart"};
        imp_from_return = imp.importFrom("klpositionpart", import_names, frame, -1);
        frame.setlocal("KlPositionPart", imp_from_return[0]);

// line 16
        frame.setline(16);
        // Module-level logger shared by all KitLogic instances; methods look it up through
        // getglobal("log") each time they log.
        imp_return = frame.getname("logging").__getattr__("getLogger").__call__(threadState, LOGGER_NAME);
        frame.setlocal("log", imp_return);

// line 18
        frame.setline(18);
        // KitLogic derives from object; Py.makeClass runs the class-body code (index 1) to collect
        // the methods into the class dictionary.
        PyObject[] class_bases = new PyObject[]{frame.getname("object")};
        frame.setlocal("KitLogic", Py.makeClass("KitLogic", class_bases, kitLogicClassCode));
        Arrays.fill(class_bases, null);

        // Setting f_lasti to -1 marks the frame as finished before the function returns.
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Class body: binds each method as a PyFunction over the module globals with no default
     * arguments and returns the collected namespace, which makeClass turns into the class
     * dictionary.
     */
    public PyObject KitLogic$1(PyFrame frame, ThreadState threadState) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", CLASS_DOC);

// line 28
        frame.setline(28);

// line 29
        frame.setline(29);
        // __init__ and findKit get no docstring; the other methods receive their *_DOC constants.
        frame.setlocal("__init__", new PyFunction(frame.f_globals, Py.EmptyObjects, initCode, (PyObject) null));

// line 37
        frame.setline(37);
        frame.setlocal("getNextPosNum", new PyFunction(frame.f_globals, Py.EmptyObjects, getNextPosNumCode, GET_NEXT_POS_NUM_DOC));

// line 45
        frame.setline(45);
        frame.setlocal("distributeForKitItems", new PyFunction(frame.f_globals, Py.EmptyObjects, distributeForKitItemsCode, DISTRIBUTE_FOR_KIT_ITEMS_DOC));

// line 74
        frame.setline(74);
        frame.setlocal("applyDisc", new PyFunction(frame.f_globals, Py.EmptyObjects, applyDiscCode, APPLY_DISC_DOC));

// line 110
        frame.setline(110);
        frame.setlocal("distributeCommon", new PyFunction(frame.f_globals, Py.EmptyObjects, distributeCommonCode, DISTRIBUTE_COMMON_DOC));

// line 128
        frame.setline(128);
        frame.setlocal("calcOccurrences", new PyFunction(frame.f_globals, Py.EmptyObjects, calcOccurrencesCode, CALC_OCCURRENCES_DOC));

// line 137
        frame.setline(137);
        frame.setlocal("selectPositions", new PyFunction(frame.f_globals, Py.EmptyObjects, selectPositionsCode, SELECT_POSITIONS_DOC));

// line 202
        frame.setline(202);
        frame.setlocal("findKit", new PyFunction(frame.f_globals, Py.EmptyObjects, findKitCode, (PyObject) null));
        return frame.getf_locals();
    }

    /**
     * Stores the constructor arguments on the instance and seeds nextPosNum from
     * check.getNextPositionNumber(); that call happens only here, so the counter continues from
     * what the check reported at construction. The result collections (pureImpacts, posInKit and
     * the rest) are not created here but by findKit.
     */
    public PyObject __init__$2(PyFrame frame, ThreadState threadState) {

// line 30
        frame.setline(30);
        PyObject value = frame.getlocal(1);
        frame.getlocal(0).__setattr__("check", value);

// line 31
        frame.setline(31);
        value = frame.getlocal(2);
        frame.getlocal(0).__setattr__("kitObject", value);

// line 32
        frame.setline(32);
        value = frame.getlocal(3);
        frame.getlocal(0).__setattr__("discRate", value);

// line 33
        frame.setline(33);
        value = frame.getlocal(1).__getattr__("getNextPositionNumber").__call__(threadState);
        frame.getlocal(0).__setattr__("nextPosNum", value);

// line 34
        frame.setline(34);
        value = frame.getlocal(4);
        frame.getlocal(0).__setattr__("campaign", value);

// line 35
        frame.setline(35);
        value = frame.getlocal(5);
        frame.getlocal(0).__setattr__("discount", value);

        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Post-increment counter: it returns the current nextPosNum and then advances it, so a counter
     * of 7 returns 7 and leaves 8. findKit passes this bound method to complete(), so branched
     * positions draw their new numbers from here.
     */
    public PyObject getNextPosNum$3(PyFrame frame, ThreadState threadState) {

// line 40
        frame.setline(40);

// line 41
        frame.setline(41);
        frame.setlocal(1, frame.getlocal(0).__getattr__("nextPosNum"));

// line 42
        frame.setline(42);
        PyObject target = frame.getlocal(0);
        // _iadd computes the sum and the result is written back with __setattr__, so the increment
        // also works for immutable integers.
        target.__setattr__("nextPosNum", target.__getattr__("nextPosNum")._iadd(ONE));

// line 43
        frame.setline(43);
        PyObject result = frame.getlocal(1);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Assigns each position to every kit item whose catalog codes overlap the position's catalogs,
     * appending to the lists in self.posPerKitItem in place. Depending on what usedTimes()
     * reports, a kit item gets either the position itself, with its index kept in kitItemNum, or
     * parts made with createPart(). It returns None once positions is exhausted and needs
     * posPerKitItem to be set first, as findKit does.
     */
    public PyObject distributeForKitItems$4(PyFrame frame, ThreadState threadState) {

// line 53
        frame.setline(53);

// line 55
        frame.setline(55);
        // positions is walked once, and for each position every kit item index is tried, so one
        // position can end up in several kit items.
        PyObject positionsIter = frame.getlocal(1).__iter__();

        while (true) {
            frame.setline(55);
            PyObject pos = positionsIter.__iternext__();
            if (pos == null) {
                frame.f_lasti = -1;
                return Py.None;
            }

            frame.setlocal(2, pos);

// line 56
            frame.setline(56);
            // The loop runs over indices rather than items because the index is stored in
            // kitItemNum and later used to find the earlier kit item again.
            PyObject indexIter = frame.getglobal("range")
                    .__call__(threadState, frame.getglobal("len").__call__(threadState, frame.getlocal(0).__getattr__("posPerKitItem")))
                    .__iter__();

            while (true) {
                frame.setline(56);
                PyObject index = indexIter.__iternext__();
                if (index == null) {
                    break;
                }

                frame.setlocal(3, index);

// line 57
                frame.setline(57);
                frame.setlocal(4, frame.getlocal(0).__getattr__("posPerKitItem").__getitem__(frame.getlocal(3)).__getattr__("kitItem"));

// line 58
                frame.setline(58);
                // Short-circuit "and": a kit item whose fract is truthy only accepts positions
                // whose own fract is truthy.
                PyObject fractMismatch = frame.getlocal(0).__getattr__("posPerKitItem").__getitem__(frame.getlocal(3)).__getattr__("fract");
                if (fractMismatch.__nonzero__()) {
                    fractMismatch = frame.getlocal(2).__getattr__("fract").__not__();
                }

                // On a mismatch a warning names the position and the kit item, and the loop moves
                // on to the next kit item, so the same position can still match the others.
                if (fractMismatch.__nonzero__()) {
// line 59
                    frame.setline(59);
                    PyObject warn = frame.getglobal("log").__getattr__("warn");
                    PyObject[] formatArgs = new PyObject[]{frame.getlocal(2), frame.getlocal(4).__getattr__("name")};
                    PyTuple formatTuple = new PyTuple(formatArgs);
                    Arrays.fill(formatArgs, null);
                    warn.__call__(threadState, NOT_WEIGHTED_WARNING_FORMAT._mod(formatTuple));
                    continue;
                }

// line 62
                frame.setline(62);
                PyObject setFunc = frame.getglobal("set");
                PyObject mapFunc = frame.getglobal("map");
                frame.setline(62);
                PyFunction catalogIdLambda = new PyFunction(frame.f_globals, Py.EmptyObjects, catalogIdLambdaCode);
                // Reads pos.pos.data["tmc"]["catalogs"], a sequence of mappings, and keeps the
                // "catalogid" of each in a set; for dict data a missing key raises KeyError here.
                PyObject catalogs = frame.getlocal(2).__getattr__("pos").__getattr__("data").__getitem__(CATALOGS_PARENT_KEY).__getitem__(CATALOGS_KEY);
                frame.setlocal(5, setFunc.__call__(threadState, mapFunc.__call__(threadState, catalogIdLambda, catalogs)));

// line 63
                frame.setline(63);
                // Intersection of the kit item's catalogCodes with the position's catalog ids; an
                // empty result is falsy, so nothing is appended for this kit item.
                PyObject commonCatalogs = frame.getglobal("set").__call__(threadState, frame.getlocal(4).__getattr__("catalogCodes"))._and(frame.getlocal(5));
                if (commonCatalogs.__nonzero__()) {
// line 64
                    frame.setline(64);
                    // When usedTimes() is falsy, the whole position joins this kit item and
                    // remembers the index in kitItemNum.
                    if (frame.getlocal(2).__getattr__("usedTimes").__call__(threadState).__not__().__nonzero__()) {
// line 65
                        frame.setline(65);
                        frame.getlocal(2).__setattr__("kitItemNum", frame.getlocal(3));

// line 66
                        frame.setline(66);
                        frame.getlocal(0).__getattr__("posPerKitItem").__getitem__(frame.getlocal(3)).__getattr__("append")
                                .__call__(threadState, frame.getlocal(2));
                        continue;
                    }

// line 67
                    frame.setline(67);
                    // When usedTimes() exceeds one, only a new part from createPart() goes into
                    // this kit item and the earlier lists are left as they are.
                    if (frame.getlocal(2).__getattr__("usedTimes").__call__(threadState)._gt(ONE).__nonzero__()) {
// line 68
                        frame.setline(68);
                        frame.getlocal(0).__getattr__("posPerKitItem").__getitem__(frame.getlocal(3)).__getattr__("append")
                                .__call__(threadState, frame.getlocal(2).__getattr__("createPart").__call__(threadState));
                        continue;
                    }

                    // The position is already used once: replace it with a part in its previous kit item
// line 70
                    frame.setline(70);
                    frame.getlocal(0).__getattr__("posPerKitItem").__getitem__(frame.getlocal(2).__getattr__("kitItemNum")).__getattr__("remove")
                            .__call__(threadState, frame.getlocal(2));

// line 71
                    frame.setline(71);
                    frame.getlocal(0).__getattr__("posPerKitItem").__getitem__(frame.getlocal(2).__getattr__("kitItemNum")).__getattr__("append")
                            .__call__(threadState, frame.getlocal(2).__getattr__("createPart").__call__(threadState));

// line 72
                    frame.setline(72);
                    // A second part goes into the current kit item, so after this branch both
                    // matching kit items hold parts rather than the whole position.
                    frame.getlocal(0).__getattr__("posPerKitItem").__getitem__(frame.getlocal(3)).__getattr__("append")
                            .__call__(threadState, frame.getlocal(2).__getattr__("createPart").__call__(threadState));
                }
            }
        }
    }

    /**
     * Lambda used by map() above: returns the "catalogid" entry of one catalog mapping.
     */
    public PyObject f$5(PyFrame frame, ThreadState threadState) {

// line 62
        frame.setline(62);
        PyObject catalogId = frame.getlocal(0).__getitem__(CATALOG_ID_KEY);
        frame.f_lasti = -1;
        return catalogId;
    }

    /**
     * Marks one selected position or part as used by the kit and, if the kit item has a discount
     * rate, records a PURE impact for it in self.pureImpacts. Parts are tracked through their
     * source in posWithBranches so that findKit can complete that source later, while whole
     * positions go into posInKit by number. It needs posWithBranches, posInKit, pureImpacts and
     * pureImpactsWithoutNum to exist; findKit creates them before it calls selectPositions.
     */
    public PyObject applyDisc$6(PyFrame frame, ThreadState threadState) {

// line 77
        frame.setline(77);

// line 78
        frame.setline(78);
        // isPart decides both which set is updated and whether the impact's position number has to
        // be filled in later.
        frame.setlocal(3, frame.getglobal("isinstance").__call__(threadState, frame.getlocal(1), frame.getglobal("KlPositionPart")));

// line 79
        frame.setline(79);
        // klPos is the underlying position from source(); its pos.data supplies the goods code and
        // the input for the rate calculation.
        frame.setlocal(4, frame.getlocal(1).__getattr__("source").__call__(threadState));

// line 81
        frame.setline(81);
        if (frame.getlocal(3).__nonzero__()) {
// line 83
            frame.setline(83);
            // The set holds source positions, so several parts cut from one position add it only
            // once.
            frame.getlocal(0).__getattr__("posWithBranches").__getattr__("add").__call__(threadState, frame.getlocal(4));
        } else {
// line 87
            frame.setline(87);
            frame.getlocal(0).__getattr__("posInKit").__getattr__("add").__call__(threadState, frame.getlocal(1).__getattr__("posnum"));
        }

// line 88
        frame.setline(88);
        PyObject flag = frame.getglobal("True");
        // Set on the position or part itself; findKit later copies partOfDisKit into BranchDetail
        // and uses it to choose which part numbers join posInKit.
        frame.getlocal(1).__setattr__("partOfDisKit", flag);

// line 90
        frame.setline(90);
        // With no truthy discRate no impact is produced, but the position has already been
        // recorded as part of the kit.
        if (frame.getlocal(2).__getattr__("discRate").__nonzero__()) {
// line 91
            frame.setline(91);
            // getAbsoluteValue receives a PositionObject built from the source data and this
            // position, together with the check.
            PyObject positionObject = frame.getglobal("PositionObject")
                    .__call__(threadState, frame.getlocal(4).__getattr__("pos").__getattr__("data"), frame.getlocal(1));
            frame.setlocal(5, frame.getlocal(2).__getattr__("discRate").__getattr__("getAbsoluteValue")
                    .__call__(threadState, positionObject, frame.getlocal(0).__getattr__("check")));

// line 93
            frame.setline(93);
            PyObject isSumRate = frame.getlocal(2).__getattr__("discRate").__getattr__("getRateType").__call__(threadState)
                    ._eq(frame.getglobal("DiscountRateType").__getattr__("SUM"));
            // For a SUM rate the amount is scaled by the share of the kit item quantity that this
            // position covers: value 30, bquant 2 and kit item quantity 3 give 30 * 2 / 3 = 20.
            if (isSumRate.__nonzero__()) {
// line 94
                frame.setline(94);
                frame.setlocal(5, frame.getlocal(5)._mul(frame.getlocal(1).__getattr__("bquant"))
                        ._div(frame.getlocal(2).__getattr__("kitItem").__getattr__("quantity")));
            }

// line 96
            frame.setline(96);
            PyObject impactClass = frame.getglobal("Impact");
            PyObject[] impactArgs = new PyObject[8];
            impactArgs[0] = frame.getglobal("ImpactType").__getattr__("PURE");
            impactArgs[1] = frame.getlocal(0).__getattr__("campaign");
            impactArgs[2] = frame.getlocal(0).__getattr__("discount");
            impactArgs[3] = frame.getlocal(5);
            PyObject impactObjectClass = frame.getglobal("ImpactObjectPosition");
            // posnum is passed positionally and the goods code as the keyword "code"; for a part,
            // posnum can still be None at this point, which findKit handles later.
            PyObject[] impactObjectArgs = new PyObject[]{frame.getlocal(1).__getattr__("posnum"),
                    frame.getlocal(4).__getattr__("pos").__getattr__("data").__getitem__(CODE_KEY)};
            String[] impactObjectKeywords = new String[]{"code"};
            impactArgs[4] = impactObjectClass.__call__(threadState, impactObjectArgs, impactObjectKeywords);
            impactArgs[5] = frame.getlocal(1).__getattr__("bquant");
            impactArgs[6] = frame.getglobal("ImpactMode").__getattr__("BYDISCKIT");
            impactArgs[7] = frame.getlocal(2).__getattr__("discRate");
            // The eight keywords pair up with the array in order: type PURE, campaign and discount
            // from the constructor, the computed absolute value, the position object, qty from
            // bquant, mode BYDISCKIT and the kit item's rate.
            String[] impactKeywords = new String[]{"type", "campaign", "discount", "absoluteValue", "impactObject", "qty", "mode", "discountRate"};
            frame.setlocal(6, impactClass.__call__(threadState, impactArgs, impactKeywords));

// line 105
            frame.setline(105);
            frame.getlocal(0).__getattr__("pureImpacts").__getattr__("append").__call__(threadState, frame.getlocal(6));

// line 106
            frame.setline(106);
            // Parts are also queued with their impact as a pair, so findKit can fill in
            // positionNumber after complete() has numbered them.
            if (frame.getlocal(3).__nonzero__()) {
// line 108
                frame.setline(108);
                PyObject append = frame.getlocal(0).__getattr__("pureImpactsWithoutNum").__getattr__("append");
                PyObject[] pair = new PyObject[]{frame.getlocal(6), frame.getlocal(1)};
                PyTuple pairTuple = new PyTuple(pair);
                Arrays.fill(pair, null);
                append.__call__(threadState, pairTuple);
            }
        }

        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Runs only when at least one kit item reports hasCommon. It sums uniqueCount over those kit
     * items, passing the same set object to every call so state can build up across them, and
     * divides that sum by the summed quantities of the same kit items. The resulting factor is
     * then passed to distributeCommon on every kit item, including the ones without hasCommon.
     */
    public PyObject distributeCommon$7(PyFrame frame, ThreadState threadState) {

// line 113
        frame.setline(113);

// line 114
        frame.setline(114);
        PyObject anyFunc = frame.getglobal("any");
        // Comprehension pattern: the list's append method sits in a frame slot while the loop runs
        // and is deleted afterwards, and any() then scans the finished list.
        PyObject hasCommonList = new PyList();
        frame.setlocal(1, hasCommonList.__getattr__("append"));
        frame.setline(114);
        PyObject kitItemIter = frame.getlocal(0).__getattr__("posPerKitItem").__iter__();

        while (true) {
            frame.setline(114);
            PyObject kitItem = kitItemIter.__iternext__();
            if (kitItem == null) {
                break;
            }

            frame.setlocal(2, kitItem);
            frame.setline(114);
            frame.getlocal(1).__call__(threadState, frame.getlocal(2).__getattr__("hasCommon"));
        }

        frame.setline(114);
        frame.dellocal(1);
        if (anyFunc.__call__(threadState, hasCommonList).__nonzero__()) {
// line 116
            frame.setline(116);
            // One set shared by all uniqueCount calls below, not one per kit item.
            frame.setlocal(3, frame.getglobal("set").__call__(threadState));

// line 117
            frame.setline(117);
            PyObject sumFunc = frame.getglobal("sum");
            PyObject countList = new PyList();
            frame.setlocal(5, countList.__getattr__("append"));
            frame.setline(117);
            kitItemIter = frame.getlocal(0).__getattr__("posPerKitItem").__iter__();

            while (true) {
                frame.setline(117);
                PyObject kitItem = kitItemIter.__iternext__();
                if (kitItem == null) {
                    break;
                }

                frame.setlocal(2, kitItem);
                frame.setline(117);
                if (frame.getlocal(2).__getattr__("hasCommon").__nonzero__()) {
                    frame.setline(117);
                    frame.getlocal(5).__call__(threadState, frame.getlocal(2).__getattr__("uniqueCount").__call__(threadState, frame.getlocal(3)));
                }
            }

            frame.setline(117);
            frame.dellocal(5);
            // commonPosCount is the sum of the uniqueCount results of the kit items with
            // hasCommon.
            frame.setlocal(4, sumFunc.__call__(threadState, countList));

// line 119
            frame.setline(119);
            sumFunc = frame.getglobal("sum");
            PyObject quantityList = new PyList();
            frame.setlocal(7, quantityList.__getattr__("append"));
            frame.setline(119);
            kitItemIter = frame.getlocal(0).__getattr__("posPerKitItem").__iter__();

            while (true) {
                frame.setline(119);
                PyObject kitItem = kitItemIter.__iternext__();
                if (kitItem == null) {
                    break;
                }

                frame.setlocal(2, kitItem);
                frame.setline(119);
                if (frame.getlocal(2).__getattr__("hasCommon").__nonzero__()) {
                    frame.setline(119);
                    frame.getlocal(7).__call__(threadState, frame.getlocal(2).__getattr__("kitItem").__getattr__("quantity"));
                }
            }

            frame.setline(119);
            frame.dellocal(7);
            // weighSum adds up kit item quantities, filtered by the same hasCommon test as the
            // count, so both sums cover the same kit items.
            frame.setlocal(6, sumFunc.__call__(threadState, quantityList));

// line 122
            frame.setline(122);
            // factor = commonPosCount / weighSum: 4 shared positions over kit items of quantity 1
            // and 1 give 4 / 2 = 2. With numeric quantities that sum to zero the division raises.
            frame.setlocal(8, frame.getlocal(4)._div(frame.getlocal(6)));

// line 125
            frame.setline(125);
            kitItemIter = frame.getlocal(0).__getattr__("posPerKitItem").__iter__();

            while (true) {
                frame.setline(125);
                PyObject kitItem = kitItemIter.__iternext__();
                if (kitItem == null) {
                    break;
                }

                frame.setlocal(9, kitItem);

// line 126
                frame.setline(126);
                frame.getlocal(9).__getattr__("distributeCommon").__call__(threadState, frame.getlocal(8));
            }
        }

        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Computes how many complete copies of the kit the distributed positions can form. For each
     * kit item it rounds count() to three places, divides by the required quantity and truncates
     * with int(); the result is the minimum over all kit items, capped by kitObject.maxtimes when
     * that is truthy. An empty posPerKitItem makes min() raise.
     */
    public PyObject calcOccurrences$8(PyFrame frame, ThreadState threadState) {

// line 131
        frame.setline(131);

// line 132
        frame.setline(132);
        PyObject minFunc = frame.getglobal("min");
        PyObject occurrenceList = new PyList();
        frame.setlocal(2, occurrenceList.__getattr__("append"));
        frame.setline(132);
        PyObject kitItemIter = frame.getlocal(0).__getattr__("posPerKitItem").__iter__();

        while (true) {
            frame.setline(132);
            PyObject kitItem = kitItemIter.__iternext__();
            if (kitItem == null) {
                break;
            }

            frame.setlocal(3, kitItem);
            frame.setline(132);
            // Rounding before dividing removes float noise: a count of 2.9996 rounds to 3.0, so
            // with quantity 1 int() gives 3, not 2.
            PyObject roundedCount = frame.getglobal("round")
                    .__call__(threadState, frame.getlocal(3).__getattr__("count").__call__(threadState), ROUND_DIGITS);
            frame.getlocal(2).__call__(threadState, frame.getglobal("int")
                    .__call__(threadState, roundedCount._div(frame.getlocal(3).__getattr__("kitItem").__getattr__("quantity"))));
        }

        frame.setline(132);
        frame.dellocal(2);
        frame.setlocal(1, minFunc.__call__(threadState, occurrenceList));

// line 133
        frame.setline(133);
        // Example: per-item results 2 and 3 give 2, and a maxtimes of 1 lowers that to 1; a
        // maxtimes of 0 or None is falsy and leaves the count as it is.
        if (frame.getlocal(0).__getattr__("kitObject").__getattr__("maxtimes").__nonzero__()) {
// line 134
            frame.setline(134);
            frame.setlocal(1, frame.getglobal("min")
                    .__call__(threadState, frame.getlocal(1), frame.getlocal(0).__getattr__("kitObject").__getattr__("maxtimes")));
        }

// line 135
        frame.setline(135);
        PyObject occurrenceCount = frame.getlocal(1);
        frame.f_lasti = -1;
        return occurrenceCount;
    }

    /**
     * Walks each kit item's positions in order and takes exactly occurrenceCount times the kit
     * item's quantity from them, whole where a position fits and as a part where it has to be cut.
     * Each piece taken goes to applyDisc. When the unitePositionsInKit setting is on, consecutive
     * pieces with equal uniqueKey are first merged into one collector whose source is recorded in
     * self.united. self.united and the applyDisc collections must already exist.
     */
    public PyObject selectPositions$9(PyFrame frame, ThreadState threadState) {

// line 144
        frame.setline(144);

// line 146
        frame.setline(146);
        // Reads key unitePositionsInKit from section Discounts, passing True as the default value.
        frame.setlocal(2, frame.getglobal("Config").__call__(threadState).__getattr__("getBool")
                .__call__(threadState, CONFIG_SECTION, CONFIG_UNITE_KEY, frame.getglobal("True")));

// line 147
        frame.setline(147);
        PyObject debug = frame.getglobal("log").__getattr__("debug");
        frame.setline(147);
        // Logs one of two fixed messages depending on whether uniting is on.
        debug.__call__(threadState, frame.getlocal(2).__nonzero__() ? UNITE_LOG_PREFIX._add(UNITE_LOG_SUFFIX) : NO_UNITE_LOG_MESSAGE);

// line 149
        frame.setline(149);
        PyObject kitItemIter = frame.getlocal(0).__getattr__("posPerKitItem").__iter__();

        while (true) {
            frame.setline(149);
            PyObject kitItem = kitItemIter.__iternext__();
            if (kitItem == null) {
                frame.f_lasti = -1;
                return Py.None;
            }

            frame.setlocal(3, kitItem);

// line 150
            frame.setline(150);
            // neededCount = round(occurrenceCount * quantity, 3): 2 occurrences of a kit item with
            // quantity 1.5 need 3.0.
            frame.setlocal(4, frame.getglobal("round").__call__(threadState,
                    frame.getlocal(1)._mul(frame.getlocal(3).__getattr__("kitItem").__getattr__("quantity")), ROUND_DIGITS));

// line 152
            frame.setline(152);
            // collector is reset for each kit item, so pieces from different kit items are never
            // merged.
            frame.setlocal(5, frame.getglobal("None"));

// line 153
            frame.setline(153);
            PyObject indexIter = frame.getglobal("range")
                    .__call__(threadState, frame.getglobal("len").__call__(threadState, frame.getlocal(3).__getattr__("positions")))
                    .__iter__();

            while (true) {
                frame.setline(153);
                PyObject index = indexIter.__iternext__();
                if (index == null) {
// line 199
                    frame.setline(199);
                    // After the last position the pending collector still has to be discounted;
                    // without this call the last group would get no impact.
                    if (frame.getlocal(2).__nonzero__()) {
// line 200
                        frame.setline(200);
                        frame.getlocal(0).__getattr__("applyDisc").__call__(threadState, frame.getlocal(5), frame.getlocal(3));
                    }
                    break;
                }

                frame.setlocal(6, index);

// line 154
                frame.setline(154);
                frame.setlocal(7, frame.getlocal(3).__getattr__("positions").__getitem__(frame.getlocal(6)));

// line 155
                frame.setline(155);
                frame.setlocal(8, frame.getglobal("isinstance").__call__(threadState, frame.getlocal(7), frame.getglobal("KlPositionPart")));

// line 157
                frame.setline(157);
                // The need is already met: remaining parts are set to zero so they take nothing,
                // whole positions are left unchanged, and both are skipped.
                if (frame.getlocal(4)._lt(EPSILON).__nonzero__()) {
// line 158
                    frame.setline(158);
                    if (frame.getlocal(8).__nonzero__()) {
// line 159
                        frame.setline(159);
                        frame.getlocal(7).__getattr__("setQuantity").__call__(threadState, ZERO);
                    }
                    continue;
                }

// line 162
                frame.setline(162);
                frame.setlocal(9, frame.getlocal(7).__getattr__("source").__call__(threadState));

// line 163
                frame.setline(163);
                if (frame.getlocal(8).__nonzero__()) {
// line 165
                    frame.setline(165);
                    // A part first grows by klPos.restCount() before its quantity is compared with
                    // what is still needed.
                    frame.getlocal(7).__getattr__("setQuantity").__call__(threadState,
                            frame.getlocal(7).__getattr__("bquant")._add(frame.getlocal(9).__getattr__("restCount").__call__(threadState)));
                }

// line 167
                frame.setline(167);
                // Nothing available to take; the position is skipped without changing neededCount
                // or the collector.
                if (frame.getlocal(7).__getattr__("bquant")._lt(EPSILON).__nonzero__()) {
                    continue;
                }

// line 171
                frame.setline(171);
                // The position fits entirely, so its whole bquant is taken: with 3.0 needed and
                // bquant 2, it takes 2 and leaves 1.0.
                if (frame.getlocal(4)._ge(frame.getlocal(7).__getattr__("bquant")).__nonzero__()) {
// line 172
                    frame.setline(172);
                    frame.setlocal(10, frame.getlocal(7).__getattr__("bquant"));

// line 173
                    frame.setline(173);
                    PyObject wholePart = frame.getlocal(8);
                    if (wholePart.__nonzero__()) {
                        wholePart = frame.getlocal(7).__getattr__("isWholePos").__call__(threadState);
                    }

                    // A part for which isWholePos() is true is replaced by its source, both in the
                    // kit item's list and in the local variables, so the whole position is
                    // discounted instead of the part.
                    if (wholePart.__nonzero__()) {
// line 174
                        frame.setline(174);
                        frame.getlocal(3).__getattr__("positions").__setitem__(frame.getlocal(6), frame.getlocal(9));

// line 175
                        frame.setline(175);
                        frame.setlocal(7, frame.getlocal(9));

// line 176
                        frame.setline(176);
                        frame.setlocal(8, frame.getglobal("False"));
                    }
                } else {
// line 178
                    frame.setline(178);
                    // The position is larger than what remains, so only neededCount is taken,
                    // cutting a new part from the source if this is a whole position: taking 1.0
                    // from bquant 2 gives a part of quantity 1.
                    frame.setlocal(10, frame.getlocal(4));

// line 179
                    frame.setline(179);
                    if (frame.getlocal(8).__not__().__nonzero__()) {
// line 180
                        frame.setline(180);
                        frame.setlocal(7, frame.getlocal(9).__getattr__("createPart").__call__(threadState));

// line 181
                        frame.setline(181);
                        frame.setlocal(8, frame.getglobal("True"));
                    }

// line 182
                    frame.setline(182);
                    frame.getlocal(7).__getattr__("setQuantity").__call__(threadState, frame.getlocal(10));
                }

// line 183
                frame.setline(183);
                // The rounded subtraction keeps neededCount on the three-place grid so the EPSILON
                // test sees exact zeros: need 1.0 minus 1 becomes 0.0, and later positions of this
                // kit item are skipped.
                frame.setlocal(4, frame.getglobal("round").__call__(threadState, frame.getlocal(4)._sub(frame.getlocal(10)), ROUND_DIGITS));

// line 186
                frame.setline(186);
                if (frame.getlocal(2).__nonzero__()) {
// line 187
                    frame.setline(187);
                    // The grouping key comes from the source position, while the collector's key
                    // is read from the collector itself.
                    frame.setlocal(11, frame.getlocal(9).__getattr__("uniqueKey").__call__(threadState));

// line 188
                    frame.setline(188);
                    // The first piece of a kit item starts a group and is not discounted yet.
                    if (frame.getlocal(5).__not__().__nonzero__()) {
// line 189
                        frame.setline(189);
                        frame.setlocal(5, frame.getlocal(7));
                        continue;
                    }

// line 190
                    frame.setline(190);
                    // A different key closes the current group: the collector is discounted and
                    // this piece starts a new group.
                    if (frame.getlocal(5).__getattr__("uniqueKey").__call__(threadState)._ne(frame.getlocal(11)).__nonzero__()) {
// line 191
                        frame.setline(191);
                        frame.getlocal(0).__getattr__("applyDisc").__call__(threadState, frame.getlocal(5), frame.getlocal(3));

// line 192
                        frame.setline(192);
                        frame.setlocal(5, frame.getlocal(7));
                        continue;
                    }

// line 194
                    frame.setline(194);
                    // Same key: the piece is merged into the collector and the collector's source
                    // is recorded, so findKit emits a unite impact for it; the merged piece gets
                    // no separate applyDisc.
                    frame.getlocal(5).__getattr__("uniteWith").__call__(threadState, frame.getlocal(7));

// line 195
                    frame.setline(195);
                    frame.getlocal(0).__getattr__("united").__getattr__("add")
                            .__call__(threadState, frame.getlocal(5).__getattr__("source").__call__(threadState));
                    continue;
                }

// line 197
                frame.setline(197);
                // With uniting off, every piece is discounted on its own.
                frame.getlocal(0).__getattr__("applyDisc").__call__(threadState, frame.getlocal(7), frame.getlocal(3));
            }
        }
    }

    /**
     * Entry point. It returns False when no goods are eligible or when the kit fits fewer than
     * once; otherwise it fills self.uniteImpacts, self.structureImpacts, self.pureImpacts and
     * self.posInKit and returns True. On a False return this call does not rebuild those
     * collections, so callers must check the result before reading them.
     */
    public PyObject findKit$10(PyFrame frame, ThreadState threadState) {

// line 203
        frame.setline(203);
        frame.getglobal("log").__getattr__("debug")
                .__call__(threadState, KIT_SEARCH_LOG._mod(frame.getlocal(0).__getattr__("kitObject").__getattr__("name")));

// line 206
        frame.setline(206);
        PyObject positionsList = new PyList();
        frame.setlocal(2, positionsList.__getattr__("append"));
        frame.setline(206);
        PyObject goodsIter = frame.getlocal(0).__getattr__("check").__getattr__("getGoodsList").__call__(threadState).__iter__();

        while (true) {
            frame.setline(206);
            PyObject goods = goodsIter.__iternext__();
            if (goods == null) {
                break;
            }

            frame.setlocal(3, goods);
            frame.setline(206);
            // Goods already marked partOfDisKit or with a truthy packingMode are left out, and
            // each remaining goods is wrapped in KlPosition.
            PyObject accepted = frame.getlocal(3).__getattr__("data").__getitem__(POS_FILTER_KEY).__not__();
            if (accepted.__nonzero__()) {
                accepted = frame.getlocal(3).__getattr__("data").__getitem__(PACKING_MODE_KEY).__not__();
            }

            if (accepted.__nonzero__()) {
                frame.setline(206);
                frame.getlocal(2).__call__(threadState, frame.getglobal("KlPosition").__call__(threadState, frame.getlocal(3)));
            }
        }

        frame.setline(206);
        frame.dellocal(2);
        frame.setlocal(1, positionsList);

// line 207
        frame.setline(207);
        // An empty list means no goods are eligible, so the method stops before building kit
        // items.
        if (frame.getlocal(1).__not__().__nonzero__()) {
// line 208
            frame.setline(208);
            PyObject result = frame.getglobal("False");
            frame.f_lasti = -1;
            return result;
        }

// line 211
        frame.setline(211);
        PyObject kitItemsList = new PyList();
        frame.setlocal(5, kitItemsList.__getattr__("append"));
        frame.setline(211);
        PyObject itemIter = frame.getlocal(0).__getattr__("kitObject").__iter__();

        while (true) {
            frame.setline(211);
            PyObject item = itemIter.__iternext__();
            if (item == null) {
                break;
            }

            frame.setlocal(6, item);
            frame.setline(211);
            // Each item of the kit object is wrapped together with its own rate from
            // discRate.discountRateForItem and the check.
            PyObject itemRate = frame.getlocal(0).__getattr__("discRate").__getattr__("discountRateForItem").__call__(threadState, frame.getlocal(6));
            frame.getlocal(5).__call__(threadState, frame.getglobal("KlKitItem")
                    .__call__(threadState, frame.getlocal(6), itemRate, frame.getlocal(0).__getattr__("check")));
        }

        frame.setline(211);
        frame.dellocal(5);
        frame.setlocal(4, kitItemsList);

        // Kit items with a discount rate go first
// line 213
        frame.setline(213);
        PyObject sortedFunc = frame.getglobal("sorted");
        PyObject[] sortedArgs = new PyObject[2];
        sortedArgs[0] = frame.getlocal(4);
        frame.setline(213);
        sortedArgs[1] = new PyFunction(frame.f_globals, Py.EmptyObjects, discRateIsNoneLambdaCode);
        String[] sortedKeywords = new String[]{"key"};
        // sorted() is stable and the key False sorts before True, so rated kit items come first
        // and each group keeps the kit object's order.
        PyObject sortedKitItems = sortedFunc.__call__(threadState, sortedArgs, sortedKeywords);
        frame.getlocal(0).__setattr__("posPerKitItem", sortedKitItems);

// line 216
        frame.setline(216);
        // Distribution reads posPerKitItem, which is why the sorted list is stored first.
        frame.getlocal(0).__getattr__("distributeForKitItems").__call__(threadState, frame.getlocal(1));

// line 219
        frame.setline(219);
        PyObject kitItemIter = frame.getlocal(0).__getattr__("posPerKitItem").__iter__();

        while (true) {
            frame.setline(219);
            PyObject kitItem = kitItemIter.__iternext__();
            if (kitItem == null) {
                break;
            }

            frame.setlocal(7, kitItem);

// line 220
            frame.setline(220);
            // Each kit item orders its own positions, and selectPositions consumes them in this
            // order, so this order decides which positions are taken whole and which are cut.
            frame.getlocal(7).__getattr__("sort").__call__(threadState);
        }

// line 223
        frame.setline(223);
        // Runs after the sorting and before calcOccurrences reads count() from each kit item.
        frame.getlocal(0).__getattr__("distributeCommon").__call__(threadState);

// line 225
        frame.setline(225);
        frame.getglobal("log").__getattr__("debug")
                .__call__(threadState, DISTRIBUTION_LOG._mod(frame.getlocal(0).__getattr__("posPerKitItem")));

// line 228
        frame.setline(228);
        frame.setlocal(8, frame.getlocal(0).__getattr__("calcOccurrences").__call__(threadState));

// line 229
        frame.setline(229);
        frame.getglobal("log").__getattr__("debug").__call__(threadState, OCCURRENCE_COUNT_LOG._mod(frame.getlocal(8)));

// line 230
        frame.setline(230);
        // Fewer than one full kit: the method returns False without building this call's impact
        // collections.
        if (frame.getlocal(8)._lt(ONE).__nonzero__()) {
// line 231
            frame.setline(231);
            PyObject result = frame.getglobal("False");
            frame.f_lasti = -1;
            return result;
        }

// line 234
        frame.setline(234);
        // Fresh collections for this run; selectPositions and applyDisc add to them, so they must
        // exist before selectPositions is called.
        frame.getlocal(0).__setattr__("united", frame.getglobal("set").__call__(threadState));

// line 235
        frame.setline(235);
        frame.getlocal(0).__setattr__("posWithBranches", frame.getglobal("set").__call__(threadState));

// line 236
        frame.setline(236);
        frame.getlocal(0).__setattr__("pureImpacts", new PyList(Py.EmptyObjects));

// line 237
        frame.setline(237);
        frame.getlocal(0).__setattr__("posInKit", frame.getglobal("set").__call__(threadState));

// line 239
        frame.setline(239);
        frame.getlocal(0).__setattr__("pureImpactsWithoutNum", new PyList(Py.EmptyObjects));

// line 242
        frame.setline(242);
        frame.getlocal(0).__getattr__("selectPositions").__call__(threadState, frame.getlocal(8));

// line 245
        frame.setline(245);
        frame.getlocal(0).__setattr__("uniteImpacts", new PyList(Py.EmptyObjects));

// line 246
        frame.setline(246);
        // One unite impact for each collector source recorded in united, carrying its posnum,
        // goods code, bquant and unitedPositions; set iteration leaves the order of these impacts
        // undefined.
        PyObject unitedIter = frame.getlocal(0).__getattr__("united").__iter__();

        while (true) {
            frame.setline(246);
            PyObject pos = unitedIter.__iternext__();
            if (pos == null) {
                break;
            }

            frame.setlocal(3, pos);

// line 247
            frame.setline(247);
            PyObject impactObject = frame.getglobal("ImpactObjectPosition").__call__(threadState,
                    frame.getlocal(3).__getattr__("posnum"),
                    frame.getlocal(3).__getattr__("pos").__getattr__("data").__getitem__(CODE_KEY));
            PyObject uniteImpact = frame.getglobal("Impact").__getattr__("uniteImpact").__call__(threadState,
                    impactObject, frame.getlocal(3).__getattr__("bquant"), frame.getlocal(3).__getattr__("unitedPositions"));
            frame.getlocal(0).__getattr__("uniteImpacts").__getattr__("append").__call__(threadState, uniteImpact);
        }

// line 252
        frame.setline(252);
        frame.getlocal(0).__setattr__("structureImpacts", new PyList(Py.EmptyObjects));

// line 253
        frame.setline(253);
        sortedFunc = frame.getglobal("sorted");
        sortedArgs = new PyObject[2];
        sortedArgs[0] = frame.getlocal(0).__getattr__("posWithBranches");
        frame.setline(253);
        sortedArgs[1] = new PyFunction(frame.f_globals, Py.EmptyObjects, posNumLambdaCode);
        sortedKeywords = new String[]{"key"};
        // Branched positions are visited in ascending posnum so that complete() draws new numbers
        // from getNextPosNum in a repeatable order, which plain set iteration would not guarantee.
        PyObject branchIter = sortedFunc.__call__(threadState, sortedArgs, sortedKeywords).__iter__();

        while (true) {
            frame.setline(253);
            PyObject pos = branchIter.__iternext__();
            if (pos == null) {
                break;
            }

            frame.setlocal(3, pos);

// line 254
            frame.setline(254);
            // complete() receives the bound getNextPosNum as a callback for numbering.
            frame.getlocal(3).__getattr__("complete").__call__(threadState, frame.getlocal(0).__getattr__("getNextPosNum"));

// line 255
            frame.setline(255);
            // When complete() leaves no parts, the position itself counts as in the kit and no
            // structure impact is emitted.
            if (frame.getlocal(3).__getattr__("parts").__not__().__nonzero__()) {
// line 257
                frame.setline(257);
                frame.getlocal(0).__getattr__("posInKit").__getattr__("add").__call__(threadState, frame.getlocal(3).__getattr__("posnum"));
                continue;
            }

// line 259
            frame.setline(259);
            // Otherwise a branch impact lists every part as BranchDetail(posnum, bquant, sumn,
            // sumb, partOfDisKit), including parts that are not in the kit.
            PyObject structureAppend = frame.getlocal(0).__getattr__("structureImpacts").__getattr__("append");
            PyObject branchImpact = frame.getglobal("Impact").__getattr__("branchImpact");
            PyObject impactObject = frame.getglobal("ImpactObjectPosition").__call__(threadState,
                    frame.getlocal(3).__getattr__("posnum"),
                    frame.getlocal(3).__getattr__("pos").__getattr__("data").__getitem__(CODE_KEY));
            PyObject branchDetails = new PyList();
            frame.setlocal(9, branchDetails.__getattr__("append"));

// line 261
            frame.setline(261);
            PyObject partIter = frame.getlocal(3).__getattr__("parts").__iter__();

            while (true) {
                frame.setline(261);
                PyObject part = partIter.__iternext__();
                if (part == null) {
                    break;
                }

                frame.setlocal(10, part);
                frame.setline(261);
                PyObject branchDetailClass = frame.getglobal("BranchDetail");
                PyObject[] detailArgs = new PyObject[]{
                        frame.getlocal(10).__getattr__("posnum"),
                        frame.getlocal(10).__getattr__("bquant"),
                        frame.getlocal(10).__getattr__("sumn"),
                        frame.getlocal(10).__getattr__("sumb"),
                        frame.getlocal(10).__getattr__("partOfDisKit")};
                frame.getlocal(9).__call__(threadState, branchDetailClass.__call__(threadState, detailArgs));
            }

            frame.setline(261);
            frame.dellocal(9);
            structureAppend.__call__(threadState, branchImpact.__call__(threadState, impactObject, branchDetails));

// line 262
            frame.setline(262);
            // Only parts whose partOfDisKit is truthy add their numbers to posInKit.
            PyObject update = frame.getlocal(0).__getattr__("posInKit").__getattr__("update");
            PyObject partNumbers = new PyList();
            frame.setlocal(11, partNumbers.__getattr__("append"));
            frame.setline(262);
            partIter = frame.getlocal(3).__getattr__("parts").__iter__();

            while (true) {
                frame.setline(262);
                PyObject part = partIter.__iternext__();
                if (part == null) {
                    break;
                }

                frame.setlocal(10, part);
                frame.setline(262);
                if (frame.getlocal(10).__getattr__("partOfDisKit").__nonzero__()) {
                    frame.setline(262);
                    frame.getlocal(11).__call__(threadState, frame.getlocal(10).__getattr__("posnum"));
                }
            }

            frame.setline(262);
            frame.dellocal(11);
            update.__call__(threadState, partNumbers);
        }

// line 265
        frame.setline(265);
        // Now that parts are numbered, each queued pure impact gets its positionNumber: the part's
        // own posnum, or its source's posnum when the part still has none.
        PyObject pureImpactIter = frame.getlocal(0).__getattr__("pureImpactsWithoutNum").__iter__();

        while (true) {
            frame.setline(265);
            PyObject entry = pureImpactIter.__iternext__();
            if (entry == null) {
                break;
            }

            // Each entry is the (impact, part) pair appended by applyDisc; unpacking requires
            // exactly two items.
            PyObject[] unpackSequenceTuple = Py.unpackSequence(entry, 2);
            frame.setlocal(12, unpackSequenceTuple[0]);
            frame.setlocal(3, unpackSequenceTuple[1]);

// line 266
            frame.setline(266);
            if (frame.getlocal(3).__getattr__("posnum")._eq(frame.getglobal("None")).__nonzero__()) {
// line 268
                frame.setline(268);
                PyObject positionNumber = frame.getlocal(3).__getattr__("source").__call__(threadState).__getattr__("posnum");
                frame.getlocal(12).__getattr__("impactObject").__setattr__("positionNumber", positionNumber);
                continue;
            }

// line 270
            frame.setline(270);
            PyObject positionNumber = frame.getlocal(3).__getattr__("posnum");
            frame.getlocal(12).__getattr__("impactObject").__setattr__("positionNumber", positionNumber);
        }

// line 272
        frame.setline(272);
        // Debug summaries of the four results; each collection is formatted through a single %s.
        frame.getglobal("log").__getattr__("debug")
                .__call__(threadState, UNITE_IMPACTS_LOG._mod(frame.getlocal(0).__getattr__("uniteImpacts")));

// line 273
        frame.setline(273);
        frame.getglobal("log").__getattr__("debug")
                .__call__(threadState, STRUCTURE_IMPACTS_LOG._mod(frame.getlocal(0).__getattr__("structureImpacts")));

// line 274
        frame.setline(274);
        frame.getglobal("log").__getattr__("debug")
                .__call__(threadState, PURE_IMPACTS_LOG._mod(frame.getlocal(0).__getattr__("pureImpacts")));

// line 275
        frame.setline(275);
        frame.getglobal("log").__getattr__("debug")
                .__call__(threadState, POSITIONS_IN_KIT_LOG._mod(frame.getlocal(0).__getattr__("posInKit")));

// line 277
        frame.setline(277);
        // Reached only after all impacts are built and every queued pure impact has its position
        // number.
        PyObject result = frame.getglobal("True");
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Sort key for kit items: True when discRate equals None, so rated kit items (False) sort
     * first.
     */
    public PyObject f$11(PyFrame frame, ThreadState threadState) {

// line 213
        frame.setline(213);
        PyObject discRateIsNone = frame.getlocal(0).__getattr__("discRate")._eq(frame.getglobal("None"));
        frame.f_lasti = -1;
        return discRateIsNone;
    }

    /**
     * Sort key returning posnum, used to order posWithBranches before numbering.
     */
    public PyObject f$12(PyFrame frame, ThreadState threadState) {

// line 253
        frame.setline(253);
        PyObject posnum = frame.getlocal(0).__getattr__("posnum");
        frame.f_lasti = -1;
        return posnum;
    }
}

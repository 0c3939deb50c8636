/*
 * Defines, for the Jython runtime, a Python module that sets up a logger and a ConditionFunction
 * class whose methods test a check mapping against conditions: time of day, date range, weekday,
 * the client's birthday or specialdate1 value, goods items matched by code or bcode with their
 * count, cquant or sumb totals, and required extended options. The constructor creates one PyCode
 * for the module body, the class body and each method and lambda, each tagged with an index that
 * call_function maps back to the Java method holding its body. Running f$0 imports logging and
 * datetime and builds the class through ConditionFunction$1. Public methods read self.check or
 * self.object and hand the values to name-mangled private helpers, which parse strings with the
 * formats set in __init__ and share __getAsList to accept one value or a list.
 */
package sybenix;

import java.util.Arrays;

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
import org.python.core.ThreadState;
import org.python.core.imp;

@APIVersion(32)
@MTime(1749642840000L)
public class conditionfunction$py extends PyFunctionTable implements PyRunnable {
    /**
     * Points at the most recently constructed table; every PyCode built in the constructor names
     * it as the table to call back into.
     */
    static conditionfunction$py instance = null;
    /**
     * The PyString fields below hold keys, formats, log templates and docstrings; they are
     * interned once in the constructor, shared by every call, and stay null until a table has been
     * constructed.
     */
    static PyString CHECK_TIME_IN_DOC = null;
    static PyString END_DATE_STR_LOG = null;
    static PyString SUMB_KEY = null;
    static PyString DAY_IN_DOC = null;
    static PyString GET_AS_LIST_DOC = null;
    static PyString CODE_KEY = null;
    static PyString SPECIAL_DATE_DOC = null;
    static PyString INPUT_VALUE_LOG = null;
    static PyString TIME_STR_LOG = null;
    static PyString CARD_KEY = null;
    static PyString EXTENDED_OPTIONS_KEY = null;
    static PyString TIME_IN_DOC = null;
    static PyString TEST_LABEL = null;
    static PyString BIRTHDAY_KEY = null;
    static PyString END_TIME_STR_LOG = null;
    static PyString BCODE_KEY = null;
    static PyString DAY_IN_RANGE_DOC = null;
    /**
     * Format of check timestamps such as check["datetimebeg"]; __init__ copies it to
     * self.dateTimeFormat, which __timeIn, __dateIn and __weekDayIn parse with and weekDayIn
     * formats the current moment with.
     */
    static PyString DATE_TIME_FORMAT = null;
    static PyString GOODS_ITEMS_KEY = null;
    static PyString CHECK_WEEK_DAY_IN_DOC = null;
    static PyString BIRTHDAY_DATE_IN_DOC = null;
    static PyString SOURCE_FILE = null;
    static PyString MODULE_DOC = null;
    static PyString INVENT_IN_CHECK_DOC = null;
    static PyString COMMA = null;
    static PyString RESULT_LIST_LOG = null;
    static PyString CARD_RECORDS_KEY = null;
    static PyString LOGGER_NAME = null;
    /**
     * Day-only format, copied to self.dateFormat, for date bounds, birthdays and special dates.
     */
    static PyString DATE_FORMAT = null;
    /**
     * Bounds __timeIn falls back to when beginTime or endTime is None; together they span the
     * whole day at minute precision.
     */
    static PyString DEFAULT_END_TIME = null;
    static PyString DEFAULT_BEGIN_TIME = null;
    static PyString PARAM_LOG = null;
    static PyString BEGIN_DATE_STR_LOG = null;
    static PyString SPECIAL_DATE_KEY = null;
    static PyString DATE_IN_DOC = null;
    /**
     * Hours-and-minutes format, copied to self.timeFormat, for the bounds given to the time-of-day
     * test.
     */
    static PyString TIME_FORMAT = null;
    static PyString BIRTHDAY_DATE_DOC = null;
    static PyString CLIENT_KEY = null;
    static PyString CQUANT_KEY = null;
    static PyString DATETIME_BEG_KEY = null;
    static PyString AGGREGATE_INVENT_IN_CHECK_DOC = null;
    static PyString CHECK_DATE_IN_DOC = null;
    static PyString BEGIN_TIME_STR_LOG = null;
    static PyString EMPTY_KEY = null;
    static PyString WEEK_DAY_IN_PRIVATE_DOC = null;
    /**
     * Serves both as the index of the first card record and as the zero that counts are compared
     * with and totals fall back to.
     */
    static PyInteger ZERO = null;
    /**
     * Modulus and window size for __dayIn, which measures how far a day of the year lies from
     * today on a 365-day circle.
     */
    static PyInteger DAYS_IN_YEAR = null;
    static PyString WEEK_DAY_IN_DOC = null;
    /**
     * Code objects, one per Python function or lambda; each is created with the index that
     * call_function switches on, so the two must stay in step.
     */
    static PyCode f$0 = null;
    static PyCode f$1 = null;
    static PyCode f$2 = null;
    static PyCode convert$3 = null;
    static PyCode test$4 = null;
    static PyCode checkTimeIn$5 = null;
    static PyCode _ConditionFunction__timeIn$6 = null;
    static PyCode checkDateIn$7 = null;
    static PyCode checkWeekDayIn$8 = null;
    static PyCode weekDayIn$9 = null;
    static PyCode birthdayDateIn$10 = null;
    static PyCode birthdayIn$11 = null;
    static PyCode specialdayIn$12 = null;
    static PyCode _ConditionFunction__dateIn$13 = null;
    static PyCode _ConditionFunction__weekDayIn$14 = null;
    static PyCode specialDate$15 = null;
    static PyCode birthdayDate$16 = null;
    static PyCode _ConditionFunction__dayIn$17 = null;
    static PyCode _ConditionFunction__dayInRange$18 = null;
    static PyCode _ConditionFunction__inventInCheck$19 = null;
    static PyCode filterLambda$20 = null;
    static PyCode inventInCheckByCode$21 = null;
    static PyCode inventInCheckByBcode$22 = null;
    static PyCode inventCountInCheckByCode$23 = null;
    static PyCode inventCountInCheckByBcode$24 = null;
    static PyCode _ConditionFunction__aggregateInventInCheck$25 = null;
    static PyCode addLambda$26 = null;
    static PyCode itemLambda$27 = null;
    static PyCode inventQuantInCheckByCode$28 = null;
    static PyCode inventQuantInCheckByBcode$29 = null;
    static PyCode inventSumInCheckByCode$30 = null;
    static PyCode inventSumInCheckByBcode$31 = null;
    static PyCode hasInventOptions$32 = null;
    static PyCode hasClientOptions$33 = null;
    static PyCode _ConditionFunction__hasOptions$34 = null;
    static PyCode _ConditionFunction__getAsList$35 = null;

    /**
     * Builds the interned constants and the code objects, and must run before any body executes
     * since the bodies read these static fields. Each names array lists a function's arguments
     * first and then its locals, so frame.getlocal(n) in a body refers to the n-th name here.
     */
    public conditionfunction$py(String __file__) {
        instance = this;
        CHECK_TIME_IN_DOC = PyString.fromInterned("");
        END_DATE_STR_LOG = PyString.fromInterned("endDateStr=%s");
        SUMB_KEY = PyString.fromInterned("sumb");
        DAY_IN_DOC = PyString.fromInterned("");
        GET_AS_LIST_DOC = PyString.fromInterned("\n        Return \n        ");
        CODE_KEY = PyString.fromInterned("code");
        SPECIAL_DATE_DOC = PyString.fromInterned("");
        INPUT_VALUE_LOG = PyString.fromInterned("input value=%s");
        TIME_STR_LOG = PyString.fromInterned("timeStr=%s");
        CARD_KEY = PyString.fromInterned("card");
        EXTENDED_OPTIONS_KEY = PyString.fromInterned("extendedoptions");
        TIME_IN_DOC = PyString.fromInterned("");
        TEST_LABEL = PyString.fromInterned("test");
        BIRTHDAY_KEY = PyString.fromInterned("birthday");
        END_TIME_STR_LOG = PyString.fromInterned("endTimeStr=%s");
        BCODE_KEY = PyString.fromInterned("bcode");
        DAY_IN_RANGE_DOC = PyString.fromInterned("");
        DATE_TIME_FORMAT = PyString.fromInterned("%Y-%m-%d %H:%M:%S");
        GOODS_ITEMS_KEY = PyString.fromInterned("goodsitems");
        CHECK_WEEK_DAY_IN_DOC = PyString.fromInterned("");
        BIRTHDAY_DATE_IN_DOC = PyString.fromInterned("");
        SOURCE_FILE = PyString.fromInterned("/builds/SampleFrontend/loyaltylib/domain-python/src/main/resources/org/sample/discountmanagercore/python/Lib/sybenix/conditionfunction.py");
        MODULE_DOC = PyString.fromInterned("");
        INVENT_IN_CHECK_DOC = PyString.fromInterned("");
        COMMA = PyString.fromInterned(",");
        RESULT_LIST_LOG = PyString.fromInterned("result list=%s");
        CARD_RECORDS_KEY = PyString.fromInterned("cardrecords");
        LOGGER_NAME = PyString.fromInterned("Conditionfunction");
        DATE_FORMAT = PyString.fromInterned("%Y-%m-%d");
        DEFAULT_END_TIME = PyString.fromInterned("23:59");
        DEFAULT_BEGIN_TIME = PyString.fromInterned("00:00");
        PARAM_LOG = PyString.fromInterned("param=%s");
        BEGIN_DATE_STR_LOG = PyString.fromInterned("beginDateStr=%s");
        SPECIAL_DATE_KEY = PyString.fromInterned("specialdate1");
        DATE_IN_DOC = PyString.fromInterned("");
        TIME_FORMAT = PyString.fromInterned("%H:%M");
        BIRTHDAY_DATE_DOC = PyString.fromInterned("");
        CLIENT_KEY = PyString.fromInterned("client");
        CQUANT_KEY = PyString.fromInterned("cquant");
        DATETIME_BEG_KEY = PyString.fromInterned("datetimebeg");
        AGGREGATE_INVENT_IN_CHECK_DOC = PyString.fromInterned("");
        CHECK_DATE_IN_DOC = PyString.fromInterned("");
        BEGIN_TIME_STR_LOG = PyString.fromInterned("beginTimeStr=%s");
        EMPTY_KEY = PyString.fromInterned("");
        WEEK_DAY_IN_PRIVATE_DOC = PyString.fromInterned("");
        ZERO = Py.newInteger(0);
        DAYS_IN_YEAR = Py.newInteger(365);
        WEEK_DAY_IN_DOC = PyString.fromInterned("");
        String[] names$0 = new String[0];
        // The module body takes no arguments and is registered under index 0, which getMain
        // returns and call_function maps to f$0.
        f$0 = Py.newCode(0, names$0, __file__, "<module>", 0, false, false, instance, 0, null, null, 0, 4096);
        String[] names$1 = new String[0];
        // The class body has no arguments; the namespace it returns becomes the class dictionary.
        f$1 = Py.newCode(0, names$1, __file__, "ConditionFunction", 20, false, false, instance, 1, null, null, 0, 4096);
        String[] names$2 = {"self", "check", "object"};
        f$2 = Py.newCode(3, names$2, __file__, "__init__", 23, false, false, instance, 2, null, null, 0, 4097);
        String[] names$3 = {"self"};
        convert$3 = Py.newCode(1, names$3, __file__, "convert", 30, false, false, instance, 3, null, null, 0, 4097);
        String[] names$4 = {"self"};
        test$4 = Py.newCode(1, names$4, __file__, "test", 33, false, false, instance, 4, null, null, 0, 4097);
        String[] names$5 = {"self", "beginTime", "endTime"};
        checkTimeIn$5 = Py.newCode(3, names$5, __file__, "checkTimeIn", 39, false, false, instance, 5, null, null, 0, 4097);
        String[] names$6 = {"self", "timeStr", "beginTimeStr", "endTimeStr", "time", "beginTime", "endTime"};
        _ConditionFunction__timeIn$6 = Py.newCode(4, names$6, __file__, "_ConditionFunction__timeIn", 51, false, false, instance, 6, null, null, 0, 4097);
        String[] names$7 = {"self", "beginDate", "endDate"};
        checkDateIn$7 = Py.newCode(3, names$7, __file__, "checkDateIn", 71, false, false, instance, 7, null, null, 0, 4097);
        String[] names$8 = {"self", ""};
        checkWeekDayIn$8 = Py.newCode(2, names$8, __file__, "checkWeekDayIn", 77, false, false, instance, 8, null, null, 0, 4097);
        String[] names$9 = {"self", ""};
        weekDayIn$9 = Py.newCode(2, names$9, __file__, "weekDayIn", 84, false, false, instance, 9, null, null, 0, 4097);
        String[] names$10 = {"self", "beginTime", "endTime"};
        birthdayDateIn$10 = Py.newCode(3, names$10, __file__, "birthdayDateIn", 91, false, false, instance, 10, null, null, 0, 4097);
        String[] names$11 = {"self", "beginTime", "endTime"};
        birthdayIn$11 = Py.newCode(3, names$11, __file__, "birthdayIn", 97, false, false, instance, 11, null, null, 0, 4097);
        String[] names$12 = {"self", "beginTime", "endTime"};
        specialdayIn$12 = Py.newCode(3, names$12, __file__, "specialdayIn", 100, false, false, instance, 12, null, null, 0, 4097);
        String[] names$13 = {"self", "timeStr", "beginDateStr", "endDateStr", "time", "endTime", "beginTime"};
        _ConditionFunction__dateIn$13 = Py.newCode(4, names$13, __file__, "_ConditionFunction__dateIn", 103, false, false, instance, 13, null, null, 0, 4097);
        String[] names$14 = {"self", "timeStr", ""};
        _ConditionFunction__weekDayIn$14 = Py.newCode(3, names$14, __file__, "_ConditionFunction__weekDayIn", 125, false, false, instance, 14, null, null, 0, 4097);
        String[] names$15 = {"self", "firstDay", "lastDay"};
        specialDate$15 = Py.newCode(3, names$15, __file__, "specialDate", 134, false, false, instance, 15, null, null, 0, 4097);
        String[] names$16 = {"self", "firstDay", "lastDay"};
        birthdayDate$16 = Py.newCode(3, names$16, __file__, "birthdayDate", 141, false, false, instance, 16, null, null, 0, 4097);
        String[] names$17 = {"self", "dateStr", "firstDay", "lastDay", "checkDay", "currentDay"};
        _ConditionFunction__dayIn$17 = Py.newCode(4, names$17, __file__, "_ConditionFunction__dayIn", 148, false, false, instance, 17, null, null, 0, 4097);
        String[] names$18 = {"self", "dateStr", "firstDayStr", "lastDayStr", "checkDay", "firstDay", "lastDay"};
        _ConditionFunction__dayInRange$18 = Py.newCode(4, names$18, __file__, "_ConditionFunction__dayInRange", 159, false, false, instance, 18, null, null, 0, 4097);
        String[] names$19 = {"self", "param", "value", "res"};
        // Cell variables are listed in cell order: value becomes cell 0 and param cell 1, matching
        // the to_cell calls in the body.
        String[] cellvars$19 = {"value", "param"};
        _ConditionFunction__inventInCheck$19 = Py.newCode(3, names$19, __file__, "_ConditionFunction__inventInCheck", 172, false, false, instance, 19, cellvars$19, null, 0, 4097);
        String[] names$20 = {"goodsitem"};
        // Free variables in the order the filter lambda reads them: deref 0 is param and deref 1
        // is value; the closure array built in __inventInCheck must follow this order.
        String[] freevars$20 = {"param", "value"};
        filterLambda$20 = Py.newCode(1, names$20, __file__, "<lambda>", 178, false, false, instance, 20, null, freevars$20, 0, 4097);
        String[] names$21 = {"self", "code"};
        inventInCheckByCode$21 = Py.newCode(2, names$21, __file__, "inventInCheckByCode", 181, false, false, instance, 21, null, null, 0, 4097);
        String[] names$22 = {"self", "bcode"};
        inventInCheckByBcode$22 = Py.newCode(2, names$22, __file__, "inventInCheckByBcode", 184, false, false, instance, 22, null, null, 0, 4097);
        String[] names$23 = {"self", "code"};
        inventCountInCheckByCode$23 = Py.newCode(2, names$23, __file__, "inventCountInCheckByCode", 187, false, false, instance, 23, null, null, 0, 4097);
        String[] names$24 = {"self", "bcode"};
        inventCountInCheckByBcode$24 = Py.newCode(2, names$24, __file__, "inventCountInCheckByBcode", 190, false, false, instance, 24, null, null, 0, 4097);
        String[] names$25 = {"self", "aggregateParam", "value", "param", "", "res"};
        String[] cellvars$25 = {"aggregateParam"};
        _ConditionFunction__aggregateInventInCheck$25 = Py.newCode(4, names$25, __file__, "_ConditionFunction__aggregateInventInCheck", 193, false, false, instance, 25, cellvars$25, null, 0, 4097);
        String[] names$26 = {"", ""};
        addLambda$26 = Py.newCode(2, names$26, __file__, "<lambda>", 199, false, false, instance, 26, null, null, 0, 4097);
        String[] names$27 = {""};
        // The item lambda's one free variable, filled from the single cell of
        // __aggregateInventInCheck.
        String[] freevars$27 = {"aggregateParam"};
        itemLambda$27 = Py.newCode(1, names$27, __file__, "<lambda>", 199, false, false, instance, 27, null, freevars$27, 0, 4097);
        String[] names$28 = {"self", "code"};
        inventQuantInCheckByCode$28 = Py.newCode(2, names$28, __file__, "inventQuantInCheckByCode", 204, false, false, instance, 28, null, null, 0, 4097);
        String[] names$29 = {"self", "bcode"};
        inventQuantInCheckByBcode$29 = Py.newCode(2, names$29, __file__, "inventQuantInCheckByBcode", 207, false, false, instance, 29, null, null, 0, 4097);
        String[] names$30 = {"self", "code"};
        inventSumInCheckByCode$30 = Py.newCode(2, names$30, __file__, "inventSumInCheckByCode", 210, false, false, instance, 30, null, null, 0, 4097);
        String[] names$31 = {"self", "bcode"};
        inventSumInCheckByBcode$31 = Py.newCode(2, names$31, __file__, "inventSumInCheckByBcode", 213, false, false, instance, 31, null, null, 0, 4097);
        String[] names$32 = {"self", "options"};
        hasInventOptions$32 = Py.newCode(2, names$32, __file__, "hasInventOptions", 217, false, false, instance, 32, null, null, 0, 4097);
        String[] names$33 = {"self", "options"};
        hasClientOptions$33 = Py.newCode(2, names$33, __file__, "hasClientOptions", 220, false, false, instance, 33, null, null, 0, 4097);
        String[] names$34 = {"self", "options", "data", "res", "inst", ""};
        _ConditionFunction__hasOptions$34 = Py.newCode(3, names$34, __file__, "_ConditionFunction__hasOptions", 224, false, false, instance, 34, null, null, 0, 4097);
        String[] names$35 = {"self", "value"};
        _ConditionFunction__getAsList$35 = Py.newCode(2, names$35, __file__, "_ConditionFunction__getAsList", 235, false, false, instance, 35, null, null, 0, 4097);
    }

    /**
     * Hands the runtime the module code object so it can execute the module body.
     */
    @Override // org.python.core.PyRunnable
    public PyCode getMain() {
        return f$0;
    }

    /**
     * Runs the module as a standalone script: builds a table with a fixed file name and passes its
     * module code to Py.runMain with the command-line arguments.
     */
    public static void main(String[] args) throws Exception {
        Py.runMain(CodeLoader.createSimpleBootstrap(new conditionfunction$py("sybenix/conditionfunction$py").getMain()), args);
    }

    /**
     * Gives the runtime a bootstrap that creates this table by reflection through the String
     * constructor.
     */
    public static CodeBootstrap getCodeBootstrap() {
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(conditionfunction$py.class);
    }

    /**
     * Routes a call from a code object to the Java method for its index; ids 20, 26 and 27 are the
     * three lambdas, and an id outside 0 to 35 returns null.
     */
    @Override
    public PyObject call_function(int func_id, PyFrame frame, ThreadState ts) {
        switch (func_id) {
            case 0:
                return f$0(frame, ts);
            case 1:
                return ConditionFunction$1(frame, ts);
            case 2:
                return __init__$2(frame, ts);
            case 3:
                return convert$3(frame, ts);
            case 4:
                return test$4(frame, ts);
            case 5:
                return checkTimeIn$5(frame, ts);
            case 6:
                return _ConditionFunction__timeIn$6(frame, ts);
            case 7:
                return checkDateIn$7(frame, ts);
            case 8:
                return checkWeekDayIn$8(frame, ts);
            case 9:
                return weekDayIn$9(frame, ts);
            case 10:
                return birthdayDateIn$10(frame, ts);
            case 11:
                return birthdayIn$11(frame, ts);
            case 12:
                return specialdayIn$12(frame, ts);
            case 13:
                return _ConditionFunction__dateIn$13(frame, ts);
            case 14:
                return _ConditionFunction__weekDayIn$14(frame, ts);
            case 15:
                return specialDate$15(frame, ts);
            case 16:
                return birthdayDate$16(frame, ts);
            case 17:
                return _ConditionFunction__dayIn$17(frame, ts);
            case 18:
                return _ConditionFunction__dayInRange$18(frame, ts);
            case 19:
                return _ConditionFunction__inventInCheck$19(frame, ts);
            case 20:
                return f$20(frame, ts);
            case 21:
                return inventInCheckByCode$21(frame, ts);
            case 22:
                return inventInCheckByBcode$22(frame, ts);
            case 23:
                return inventCountInCheckByCode$23(frame, ts);
            case 24:
                return inventCountInCheckByBcode$24(frame, ts);
            case 25:
                return _ConditionFunction__aggregateInventInCheck$25(frame, ts);
            case 26:
                return f$26(frame, ts);
            case 27:
                return f$27(frame, ts);
            case 28:
                return inventQuantInCheckByCode$28(frame, ts);
            case 29:
                return inventQuantInCheckByBcode$29(frame, ts);
            case 30:
                return inventSumInCheckByCode$30(frame, ts);
            case 31:
                return inventSumInCheckByBcode$31(frame, ts);
            case 32:
                return hasInventOptions$32(frame, ts);
            case 33:
                return hasClientOptions$33(frame, ts);
            case 34:
                return _ConditionFunction__hasOptions$34(frame, ts);
            case 35:
                return _ConditionFunction__getAsList$35(frame, ts);
            default:
                return null;
        }
    }

    /**
     * Module body: sets the docstring, imports logging and datetime into the module namespace,
     * creates the module-level log, and binds ConditionFunction, built from f$1 with object as its
     * only base.
     */
    public PyObject f$0(PyFrame frame, ThreadState ts) {
        frame.setglobal("__doc__", MODULE_DOC);
        frame.setline(6);
        frame.setline(9);
        frame.setlocal("logging", imp.importOne("logging", frame, -1));
        frame.setline(11);
        frame.setlocal("datetime", imp.importOne("datetime", frame, -1));
        frame.setline(13);
        // __timeIn, __dateIn, __inventInCheck and __getAsList look log up as a global, so it must
        // exist before any of them is called.
        frame.setlocal("log", frame.getname("logging").__getattr__("getLogger").__call__(ts, LOGGER_NAME));
        frame.setline(20);
        PyObject[] bases = new PyObject[1];
        bases[0] = frame.getname("object");
        frame.setlocal("ConditionFunction", Py.makeClass("ConditionFunction", bases, f$1));
        // Clears the bases array once the class is made, dropping its reference to object.
        Arrays.fill(bases, null);
        return Py.None;
    }

    /**
     * Class body: binds each method as a function over the module globals, with None defaults
     * where an argument is optional, and returns the namespace that Py.makeClass turns into the
     * class.
     */
    public PyObject ConditionFunction$1(PyFrame frame, ThreadState ts) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setline(23);
        // Functions built with Py.EmptyObjects have no defaults, so every argument must be passed.
        frame.setlocal("__init__", new PyFunction(frame.f_globals, Py.EmptyObjects, f$2, (PyObject) null));
        frame.setline(30);
        frame.setlocal("convert", new PyFunction(frame.f_globals, Py.EmptyObjects, convert$3, (PyObject) null));
        frame.setline(33);
        frame.setlocal("test", new PyFunction(frame.f_globals, Py.EmptyObjects, test$4, (PyObject) null));
        frame.setline(39);
        // Both bounds default to None, which __timeIn replaces with the whole-day defaults.
        frame.setlocal("checkTimeIn", new PyFunction(frame.f_globals, new PyObject[]{frame.getname("None"), frame.getname("None")}, checkTimeIn$5, CHECK_TIME_IN_DOC));
        frame.setline(51);
        // Names starting with _ConditionFunction__ are the mangled form of the class's
        // double-underscore methods; callers look them up by these exact strings, so renaming one
        // side breaks the other.
        frame.setlocal("_ConditionFunction__timeIn", new PyFunction(frame.f_globals, new PyObject[]{frame.getname("None"), frame.getname("None"), frame.getname("None")}, _ConditionFunction__timeIn$6, TIME_IN_DOC));
        frame.setline(71);
        frame.setlocal("checkDateIn", new PyFunction(frame.f_globals, new PyObject[]{frame.getname("None"), frame.getname("None")}, checkDateIn$7, CHECK_DATE_IN_DOC));
        frame.setline(77);
        frame.setlocal("checkWeekDayIn", new PyFunction(frame.f_globals, Py.EmptyObjects, checkWeekDayIn$8, CHECK_WEEK_DAY_IN_DOC));
        frame.setline(84);
        frame.setlocal("weekDayIn", new PyFunction(frame.f_globals, Py.EmptyObjects, weekDayIn$9, WEEK_DAY_IN_DOC));
        frame.setline(91);
        frame.setlocal("birthdayDateIn", new PyFunction(frame.f_globals, new PyObject[]{frame.getname("None"), frame.getname("None")}, birthdayDateIn$10, BIRTHDAY_DATE_IN_DOC));
        frame.setline(97);
        frame.setlocal("birthdayIn", new PyFunction(frame.f_globals, new PyObject[]{frame.getname("None"), frame.getname("None")}, birthdayIn$11, (PyObject) null));
        frame.setline(100);
        frame.setlocal("specialdayIn", new PyFunction(frame.f_globals, new PyObject[]{frame.getname("None"), frame.getname("None")}, specialdayIn$12, (PyObject) null));
        frame.setline(103);
        frame.setlocal("_ConditionFunction__dateIn", new PyFunction(frame.f_globals, Py.EmptyObjects, _ConditionFunction__dateIn$13, DATE_IN_DOC));
        frame.setline(125);
        frame.setlocal("_ConditionFunction__weekDayIn", new PyFunction(frame.f_globals, Py.EmptyObjects, _ConditionFunction__weekDayIn$14, WEEK_DAY_IN_PRIVATE_DOC));
        frame.setline(134);
        frame.setlocal("specialDate", new PyFunction(frame.f_globals, new PyObject[]{frame.getname("None"), frame.getname("None")}, specialDate$15, SPECIAL_DATE_DOC));
        frame.setline(141);
        frame.setlocal("birthdayDate", new PyFunction(frame.f_globals, new PyObject[]{frame.getname("None"), frame.getname("None")}, birthdayDate$16, BIRTHDAY_DATE_DOC));
        frame.setline(148);
        frame.setlocal("_ConditionFunction__dayIn", new PyFunction(frame.f_globals, Py.EmptyObjects, _ConditionFunction__dayIn$17, DAY_IN_DOC));
        frame.setline(159);
        frame.setlocal("_ConditionFunction__dayInRange", new PyFunction(frame.f_globals, Py.EmptyObjects, _ConditionFunction__dayInRange$18, DAY_IN_RANGE_DOC));
        frame.setline(172);
        frame.setlocal("_ConditionFunction__inventInCheck", new PyFunction(frame.f_globals, Py.EmptyObjects, _ConditionFunction__inventInCheck$19, INVENT_IN_CHECK_DOC));
        frame.setline(181);
        // The code argument defaults to None; __getAsList then turns it into [None], which matches
        // only items whose code is None.
        frame.setlocal("inventInCheckByCode", new PyFunction(frame.f_globals, new PyObject[]{frame.getname("None")}, inventInCheckByCode$21, (PyObject) null));
        frame.setline(184);
        frame.setlocal("inventInCheckByBcode", new PyFunction(frame.f_globals, new PyObject[]{frame.getname("None")}, inventInCheckByBcode$22, (PyObject) null));
        frame.setline(187);
        frame.setlocal("inventCountInCheckByCode", new PyFunction(frame.f_globals, new PyObject[]{frame.getname("None")}, inventCountInCheckByCode$23, (PyObject) null));
        frame.setline(190);
        frame.setlocal("inventCountInCheckByBcode", new PyFunction(frame.f_globals, new PyObject[]{frame.getname("None")}, inventCountInCheckByBcode$24, (PyObject) null));
        frame.setline(193);
        frame.setlocal("_ConditionFunction__aggregateInventInCheck", new PyFunction(frame.f_globals, Py.EmptyObjects, _ConditionFunction__aggregateInventInCheck$25, AGGREGATE_INVENT_IN_CHECK_DOC));
        frame.setline(204);
        frame.setlocal("inventQuantInCheckByCode", new PyFunction(frame.f_globals, new PyObject[]{frame.getname("None")}, inventQuantInCheckByCode$28, (PyObject) null));
        frame.setline(207);
        frame.setlocal("inventQuantInCheckByBcode", new PyFunction(frame.f_globals, new PyObject[]{frame.getname("None")}, inventQuantInCheckByBcode$29, (PyObject) null));
        frame.setline(210);
        frame.setlocal("inventSumInCheckByCode", new PyFunction(frame.f_globals, new PyObject[]{frame.getname("None")}, inventSumInCheckByCode$30, (PyObject) null));
        frame.setline(213);
        frame.setlocal("inventSumInCheckByBcode", new PyFunction(frame.f_globals, new PyObject[]{frame.getname("None")}, inventSumInCheckByBcode$31, (PyObject) null));
        frame.setline(217);
        frame.setlocal("hasInventOptions", new PyFunction(frame.f_globals, new PyObject[]{frame.getname("None")}, hasInventOptions$32, (PyObject) null));
        frame.setline(220);
        frame.setlocal("hasClientOptions", new PyFunction(frame.f_globals, new PyObject[]{frame.getname("None")}, hasClientOptions$33, (PyObject) null));
        frame.setline(224);
        frame.setlocal("_ConditionFunction__hasOptions", new PyFunction(frame.f_globals, Py.EmptyObjects, _ConditionFunction__hasOptions$34, (PyObject) null));
        frame.setline(235);
        frame.setlocal("_ConditionFunction__getAsList", new PyFunction(frame.f_globals, Py.EmptyObjects, _ConditionFunction__getAsList$35, GET_AS_LIST_DOC));
        return frame.getf_locals();
    }

    /**
     * Stores the check mapping and the object whose data hasInventOptions reads, and copies the
     * three formats onto the instance so each parsing method reads them from self.
     */
    public PyObject __init__$2(PyFrame frame, ThreadState ts) {
        frame.setline(24);
        frame.getlocal(0).__setattr__("check", frame.getlocal(1));
        frame.setline(25);
        frame.getlocal(0).__setattr__("object", frame.getlocal(2));
        frame.setline(26);
        frame.getlocal(0).__setattr__("timeFormat", TIME_FORMAT);
        frame.setline(27);
        frame.getlocal(0).__setattr__("dateTimeFormat", DATE_TIME_FORMAT);
        frame.setline(28);
        frame.getlocal(0).__setattr__("dateFormat", DATE_FORMAT);
        return Py.None;
    }

    /**
     * Returns the instance itself unchanged.
     */
    public PyObject convert$3(PyFrame frame, ThreadState ts) {
        frame.setline(31);
        return frame.getlocal(0);
    }

    /**
     * Prints the object, the label and the check's datetimebeg value, then returns True.
     */
    public PyObject test$4(PyFrame frame, ThreadState ts) {
        frame.setline(34);
        Py.println(frame.getlocal(0).__getattr__("object"));
        frame.setline(35);
        Py.println(TEST_LABEL);
        frame.setline(36);
        Py.println(frame.getlocal(0).__getattr__("check").__getitem__(DATETIME_BEG_KEY));
        frame.setline(37);
        return frame.getglobal("True");
    }

    /**
     * Tests the check's start timestamp check["datetimebeg"] against a time-of-day window; parsing
     * and defaults are in __timeIn.
     */
    public PyObject checkTimeIn$5(PyFrame frame, ThreadState ts) {
        frame.setline(47);
        frame.setline(48);
        PyObject method = frame.getlocal(0).__getattr__("_ConditionFunction__timeIn");
        PyObject[] args = new PyObject[3];
        args[0] = frame.getlocal(0).__getattr__("check").__getitem__(DATETIME_BEG_KEY);
        args[1] = frame.getlocal(1);
        args[2] = frame.getlocal(2);
        return method.__call__(ts, args);
    }

    /**
     * Parses timeStr with the date-time format and keeps only its time of day, parses each bound
     * with the hours-and-minutes format, and returns begin <= time <= end. A falsy timeStr returns
     * False before any parsing. Example: a time of 14:30:00 with beginTimeStr "09:00" and
     * endTimeStr None makes the end "23:59", and the result is True.
     */
    public PyObject _ConditionFunction__timeIn$6(PyFrame frame, ThreadState ts) {
        frame.setline(54);
        frame.setline(55);
        if (!frame.getlocal(1).__nonzero__()) {
            frame.setline(68);
            return frame.getglobal("False");
        }
        frame.setline(56);
        frame.getglobal("log").__getattr__("debug").__call__(ts, TIME_STR_LOG._mod(frame.getlocal(1)));
        frame.setline(57);
        PyObject time = frame.getglobal("datetime").__getattr__("datetime").__getattr__("strptime").__call__(ts, frame.getlocal(1), frame.getlocal(0).__getattr__("dateTimeFormat")).__getattr__("time").__call__(ts);
        frame.setlocal(4, time);
        frame.setline(58);
        // Only None triggers the default; a bound in any other form goes to strptime, which raises
        // ValueError if it does not fit the format.
        PyObject beginIsNone = frame.getlocal(2)._eq(frame.getglobal("None"));
        if (beginIsNone.__nonzero__()) {
            frame.setline(59);
            frame.setlocal(2, DEFAULT_BEGIN_TIME);
        }
        frame.setline(60);
        frame.getglobal("log").__getattr__("debug").__call__(ts, BEGIN_TIME_STR_LOG._mod(frame.getlocal(2)));
        frame.setline(61);
        PyObject beginTime = frame.getglobal("datetime").__getattr__("datetime").__getattr__("strptime").__call__(ts, frame.getlocal(2), frame.getlocal(0).__getattr__("timeFormat")).__getattr__("time").__call__(ts);
        frame.setlocal(5, beginTime);
        frame.setline(62);
        PyObject endIsNone = frame.getlocal(3)._eq(frame.getglobal("None"));
        if (endIsNone.__nonzero__()) {
            frame.setline(63);
            frame.setlocal(3, DEFAULT_END_TIME);
        }
        frame.setline(64);
        frame.getglobal("log").__getattr__("debug").__call__(ts, END_TIME_STR_LOG._mod(frame.getlocal(3)));
        frame.setline(65);
        PyObject endTime = frame.getglobal("datetime").__getattr__("datetime").__getattr__("strptime").__call__(ts, frame.getlocal(3), frame.getlocal(0).__getattr__("timeFormat")).__getattr__("time").__call__(ts);
        frame.setlocal(6, endTime);
        frame.setline(66);
        // The window does not wrap past midnight: with begin 22:00 and end 02:00 no time passes
        // both comparisons. Seconds count as well, so 23:59:30 lies after the default end 23:59
        // and gives False.
        PyObject result = frame.getlocal(4)._ge(frame.getlocal(5));
        // Works like Python's and: when the time is before begin, that False is returned without
        // the second comparison.
        if (result.__nonzero__()) {
            result = frame.getlocal(4)._le(frame.getlocal(6));
        }
        return result;
    }

    /**
     * Tests the date part of the check's datetimebeg against optional day-format bounds through
     * __dateIn.
     */
    public PyObject checkDateIn$7(PyFrame frame, ThreadState ts) {
        frame.setline(74);
        frame.setline(75);
        PyObject method = frame.getlocal(0).__getattr__("_ConditionFunction__dateIn");
        PyObject[] args = new PyObject[3];
        args[0] = frame.getlocal(0).__getattr__("check").__getitem__(DATETIME_BEG_KEY);
        args[1] = frame.getlocal(1);
        args[2] = frame.getlocal(2);
        return method.__call__(ts, args);
    }

    /**
     * Tests the weekday of the check's datetimebeg against one day number or a list of them.
     */
    public PyObject checkWeekDayIn$8(PyFrame frame, ThreadState ts) {
        frame.setline(81);
        frame.setline(82);
        PyObject method = frame.getlocal(0).__getattr__("_ConditionFunction__weekDayIn");
        PyObject[] args = new PyObject[2];
        args[0] = frame.getlocal(0).__getattr__("check").__getitem__(DATETIME_BEG_KEY);
        args[1] = frame.getlocal(1);
        return method.__call__(ts, args);
    }

    /**
     * Same weekday test for the current moment: now is formatted with the date-time format and
     * handed to __weekDayIn, which parses it back with that same format.
     */
    public PyObject weekDayIn$9(PyFrame frame, ThreadState ts) {
        frame.setline(88);
        frame.setline(89);
        PyObject method = frame.getlocal(0).__getattr__("_ConditionFunction__weekDayIn");
        PyObject[] args = new PyObject[2];
        args[0] = frame.getglobal("datetime").__getattr__("datetime").__getattr__("now").__call__(ts).__getattr__("strftime").__call__(ts, frame.getlocal(0).__getattr__("dateTimeFormat"));
        args[1] = frame.getlocal(1);
        return method.__call__(ts, args);
    }

    /**
     * Tests the client's birthday against full-date bounds through __dateIn, so, unlike birthdayIn
     * and birthdayDate, its year counts here.
     */
    public PyObject birthdayDateIn$10(PyFrame frame, ThreadState ts) {
        frame.setline(94);
        frame.setline(95);
        PyObject method = frame.getlocal(0).__getattr__("_ConditionFunction__dateIn");
        PyObject[] args = new PyObject[3];
        // Only the first entry of cardrecords is read, so a check with several card records is
        // judged by its first.
        PyObject birthday = frame.getlocal(0).__getattr__("check").__getitem__(CARD_RECORDS_KEY).__getitem__(ZERO).__getitem__(CARD_KEY).__getitem__(CLIENT_KEY).__getitem__(BIRTHDAY_KEY);
        // the birthday is a date, as the other birthday functions read it; __dateIn reads a date-time, and no birthday as False
        args[0] = !birthday.__nonzero__() ? birthday : frame.getglobal("datetime").__getattr__("datetime").__getattr__("strptime").__call__(ts, birthday, frame.getlocal(0).__getattr__("dateFormat")).__getattr__("strftime").__call__(ts, frame.getlocal(0).__getattr__("dateTimeFormat"));
        args[1] = frame.getlocal(1);
        args[2] = frame.getlocal(2);
        return method.__call__(ts, args);
    }

    /**
     * Tests whether the client's birthday falls, by day of the year, in the range from beginTime
     * to endTime; the years of all three dates are ignored, as __dayInRange compares only day
     * numbers.
     */
    public PyObject birthdayIn$11(PyFrame frame, ThreadState ts) {
        frame.setline(98);
        PyObject method = frame.getlocal(0).__getattr__("_ConditionFunction__dayInRange");
        PyObject[] args = new PyObject[3];
        args[0] = frame.getlocal(0).__getattr__("check").__getitem__(CARD_RECORDS_KEY).__getitem__(ZERO).__getitem__(CARD_KEY).__getitem__(CLIENT_KEY).__getitem__(BIRTHDAY_KEY);
        args[1] = frame.getlocal(1);
        args[2] = frame.getlocal(2);
        return method.__call__(ts, args);
    }

    /**
     * Same range test as birthdayIn, for the client's specialdate1 value.
     */
    public PyObject specialdayIn$12(PyFrame frame, ThreadState ts) {
        frame.setline(101);
        PyObject method = frame.getlocal(0).__getattr__("_ConditionFunction__dayInRange");
        PyObject[] args = new PyObject[3];
        args[0] = frame.getlocal(0).__getattr__("check").__getitem__(CARD_RECORDS_KEY).__getitem__(ZERO).__getitem__(CARD_KEY).__getitem__(CLIENT_KEY).__getitem__(SPECIAL_DATE_KEY);
        args[1] = frame.getlocal(1);
        args[2] = frame.getlocal(2);
        return method.__call__(ts, args);
    }

    /**
     * Parses timeStr with the date-time format and keeps its date, parses each bound that is not
     * None with the day format, and returns True only if the date lies within the bounds, both
     * inclusive. A falsy timeStr returns False. Example: with beginDateStr equal to the check's
     * day and endDateStr None, the result is True.
     */
    public PyObject _ConditionFunction__dateIn$13(PyFrame frame, ThreadState ts) {
        frame.setline(106);
        frame.setline(107);
        if (!frame.getlocal(1).__nonzero__()) {
            frame.setline(122);
            return frame.getglobal("False");
        }
        frame.setline(108);
        frame.getglobal("log").__getattr__("debug").__call__(ts, TIME_STR_LOG._mod(frame.getlocal(1)));
        frame.setline(109);
        PyObject time = frame.getglobal("datetime").__getattr__("datetime").__getattr__("strptime").__call__(ts, frame.getlocal(1), frame.getlocal(0).__getattr__("dateTimeFormat")).__getattr__("date").__call__(ts);
        frame.setlocal(4, time);
        frame.setline(110);
        // Local 5 holds the end bound and local 6 the begin bound, following this function's names
        // list; both start as None so an omitted bound leaves that side open.
        frame.setlocal(5, frame.getglobal("None"));
        frame.setline(111);
        frame.setlocal(6, frame.getglobal("None"));
        frame.setline(112);
        frame.getglobal("log").__getattr__("debug").__call__(ts, BEGIN_DATE_STR_LOG._mod(frame.getlocal(2)));
        frame.setline(113);
        // Only None leaves a bound open; any other value is parsed and must match the day format.
        if (frame.getlocal(2)._ne(frame.getglobal("None")).__nonzero__()) {
            frame.setline(114);
            PyObject beginTime = frame.getglobal("datetime").__getattr__("datetime").__getattr__("strptime").__call__(ts, frame.getlocal(2), frame.getlocal(0).__getattr__("dateFormat")).__getattr__("date").__call__(ts);
            frame.setlocal(6, beginTime);
        }
        frame.setline(115);
        frame.getglobal("log").__getattr__("debug").__call__(ts, END_DATE_STR_LOG._mod(frame.getlocal(3)));
        frame.setline(116);
        if (frame.getlocal(3)._ne(frame.getglobal("None")).__nonzero__()) {
            frame.setline(117);
            PyObject endTime = frame.getglobal("datetime").__getattr__("datetime").__getattr__("strptime").__call__(ts, frame.getlocal(3), frame.getlocal(0).__getattr__("dateFormat")).__getattr__("date").__call__(ts);
            frame.setlocal(5, endTime);
        }
        frame.setline(118);
        // a missing bound does not restrict the range
        PyObject inRange = frame.getlocal(6)._eq(frame.getglobal("None"));
        if (!inRange.__nonzero__()) {
            inRange = frame.getlocal(4)._ge(frame.getlocal(6));
        }
        if (inRange.__nonzero__()) {
            inRange = frame.getlocal(5)._eq(frame.getglobal("None"));
            if (!inRange.__nonzero__()) {
                inRange = frame.getlocal(4)._le(frame.getlocal(5));
            }
        }
        if (inRange.__nonzero__()) {
            frame.setline(119);
            return frame.getglobal("True");
        }
        frame.setline(120);
        return frame.getglobal("False");
    }

    /**
     * Wraps the day argument into a list, parses timeStr with the date-time format and checks
     * whether its isoweekday, 1 for Monday through 7 for Sunday, is in that list. Membership
     * compares values as they are, so days given as strings such as "1" never equal the integer
     * weekday.
     */
    public PyObject _ConditionFunction__weekDayIn$14(PyFrame frame, ThreadState ts) {
        frame.setline(129);
        frame.setline(130);
        PyObject days = frame.getlocal(0).__getattr__("_ConditionFunction__getAsList").__call__(ts, frame.getlocal(2));
        frame.setlocal(2, days);
        frame.setline(131);
        PyObject result = frame.getglobal("datetime").__getattr__("datetime").__getattr__("strptime").__call__(ts, frame.getlocal(1), frame.getlocal(0).__getattr__("dateTimeFormat")).__getattr__("isoweekday").__call__(ts)._in(frame.getlocal(2));
        return result;
    }

    /**
     * Tests the client's specialdate1 value against a window of days around today through __dayIn.
     */
    public PyObject specialDate$15(PyFrame frame, ThreadState ts) {
        frame.setline(138);
        frame.setline(139);
        PyObject method = frame.getlocal(0).__getattr__("_ConditionFunction__dayIn");
        PyObject[] args = new PyObject[3];
        args[0] = frame.getlocal(0).__getattr__("check").__getitem__(CARD_RECORDS_KEY).__getitem__(ZERO).__getitem__(CARD_KEY).__getitem__(CLIENT_KEY).__getitem__(SPECIAL_DATE_KEY);
        args[1] = frame.getlocal(1);
        args[2] = frame.getlocal(2);
        return method.__call__(ts, args);
    }

    /**
     * Same window test as specialDate, for the client's birthday.
     */
    public PyObject birthdayDate$16(PyFrame frame, ThreadState ts) {
        frame.setline(145);
        frame.setline(146);
        PyObject method = frame.getlocal(0).__getattr__("_ConditionFunction__dayIn");
        PyObject[] args = new PyObject[3];
        args[0] = frame.getlocal(0).__getattr__("check").__getitem__(CARD_RECORDS_KEY).__getitem__(ZERO).__getitem__(CARD_KEY).__getitem__(CLIENT_KEY).__getitem__(BIRTHDAY_KEY);
        args[1] = frame.getlocal(1);
        args[2] = frame.getlocal(2);
        return method.__call__(ts, args);
    }

    /**
     * Returns True when the day of the year of dateStr lies from firstDay days before today to
     * lastDay days after today, years ignored. A falsy dateStr returns False. firstDay and lastDay
     * take part in arithmetic, so they must be numbers whenever dateStr is set.
     */
    public PyObject _ConditionFunction__dayIn$17(PyFrame frame, ThreadState ts) {
        frame.setline(151);
        frame.setline(152);
        if (!frame.getlocal(1).__nonzero__()) {
            frame.setline(157);
            return frame.getglobal("False");
        }
        frame.setline(153);
        // tm_yday runs from 1 to 365, or 366 in a leap year; the year is dropped, so a birthday
        // matches whatever its year, and modulo 365 puts day 366 at the same distance as day 1.
        PyObject checkDay = frame.getglobal("datetime").__getattr__("datetime").__getattr__("strptime").__call__(ts, frame.getlocal(1), frame.getlocal(0).__getattr__("dateFormat")).__getattr__("date").__call__(ts).__getattr__("timetuple").__call__(ts).__getattr__("tm_yday");
        frame.setlocal(4, checkDay);
        frame.setline(154);
        PyObject currentDay = frame.getglobal("datetime").__getattr__("datetime").__getattr__("today").__call__(ts).__getattr__("timetuple").__call__(ts).__getattr__("tm_yday");
        frame.setlocal(5, currentDay);
        frame.setline(155);
        // the window may cross the new year: the day is counted from today round the year
        PyObject distance = frame.getlocal(4)._sub(frame.getlocal(5))._mod(DAYS_IN_YEAR);
        // Example: today is day 360 and the date is day 10, so the distance is (10 - 360) mod 365
        // = 15; with firstDay 5 and lastDay 20, 15 >= 360 fails but 15 <= 20 holds, giving True. A
        // date on day 355 gives distance 360, and 360 >= 360 holds. Python's modulo keeps the
        // distance within 0 to 364.
        PyObject result = distance._ge(DAYS_IN_YEAR._sub(frame.getlocal(2)));
        if (!result.__nonzero__()) {
            result = distance._le(frame.getlocal(3));
        }
        return result;
    }

    /**
     * Compares the day of the year of dateStr with those of firstDayStr and lastDayStr, all parsed
     * with the day format, so only month and day matter. A falsy dateStr returns False; otherwise
     * both bounds are parsed and must be valid dates.
     */
    public PyObject _ConditionFunction__dayInRange$18(PyFrame frame, ThreadState ts) {
        frame.setline(162);
        frame.setline(163);
        if (!frame.getlocal(1).__nonzero__()) {
            frame.setline(169);
            return frame.getglobal("False");
        }
        frame.setline(164);
        PyObject checkDay = frame.getglobal("datetime").__getattr__("datetime").__getattr__("strptime").__call__(ts, frame.getlocal(1), frame.getlocal(0).__getattr__("dateFormat")).__getattr__("date").__call__(ts).__getattr__("timetuple").__call__(ts).__getattr__("tm_yday");
        frame.setlocal(4, checkDay);
        frame.setline(165);
        PyObject firstDay = frame.getglobal("datetime").__getattr__("datetime").__getattr__("strptime").__call__(ts, frame.getlocal(2), frame.getlocal(0).__getattr__("dateFormat")).__getattr__("date").__call__(ts).__getattr__("timetuple").__call__(ts).__getattr__("tm_yday");
        frame.setlocal(5, firstDay);
        frame.setline(166);
        PyObject lastDay = frame.getglobal("datetime").__getattr__("datetime").__getattr__("strptime").__call__(ts, frame.getlocal(3), frame.getlocal(0).__getattr__("dateFormat")).__getattr__("date").__call__(ts).__getattr__("timetuple").__call__(ts).__getattr__("tm_yday");
        frame.setlocal(6, lastDay);
        frame.setline(167);
        PyObject result = frame.getlocal(5)._le(frame.getlocal(4));
        // a range that crosses the new year holds the days from its first day and those up to its last day
        boolean acrossNewYear = frame.getlocal(5)._gt(frame.getlocal(6)).__nonzero__();
        // Without a wrap, a day at or after the first must also be at or before the last; with a
        // wrap, a day at or after the first passes at once and an earlier day is tested against
        // the last. Example: first 350, last 10, check 5 gives 350 <= 5 False with wrap True, so
        // the result becomes 10 >= 5, True; check 200 gives 10 >= 200, False.
        if (result.__nonzero__() != acrossNewYear) {
            result = frame.getlocal(6)._ge(frame.getlocal(4));
        }
        return result;
    }

    /**
     * Returns the check's goods items whose param field is among the given values, in their
     * original order. value may be a single value or a list, since __getAsList turns it into a
     * list first. Callers take len of the filter result or test it for truth.
     */
    public PyObject _ConditionFunction__inventInCheck$19(PyFrame frame, ThreadState ts) {
        // value and param live in cells so the filter lambda can read them
        frame.to_cell(2, 0);
        frame.to_cell(1, 1);
        frame.setline(175);
        frame.setline(176);
        // The cell itself is rebound, so the lambda sees the list form of value.
        frame.setderef(0, frame.getlocal(0).__getattr__("_ConditionFunction__getAsList").__call__(ts, frame.getderef(0)));
        frame.setline(177);
        frame.getglobal("log").__getattr__("debug").__call__(ts, PARAM_LOG._mod(frame.getderef(1)));
        frame.setline(178);
        PyObject filter = frame.getglobal("filter");
        // Closure cells are passed in the lambda's free-variable order, param then value; swapping
        // them would index items by the searched values.
        PyObject[] closure = new PyObject[2];
        closure[0] = frame.getclosure(1);
        closure[1] = frame.getclosure(0);
        PyObject res = filter.__call__(ts, new PyFunction(frame.f_globals, Py.EmptyObjects, filterLambda$20, closure), frame.getlocal(0).__getattr__("check").__getitem__(GOODS_ITEMS_KEY));
        frame.setlocal(3, res);
        frame.setline(179);
        return frame.getlocal(3);
    }

    /**
     * Filter predicate: reads the captured param key from one goods item and tests whether that
     * field is in the captured value list.
     */
    public PyObject f$20(PyFrame frame, ThreadState ts) {
        frame.setline(178);
        PyObject item = frame.getlocal(0).__getitem__(frame.getderef(0));
        return item._in(frame.getderef(1));
    }

    /**
     * True when at least one goods item has a code among the given codes.
     */
    public PyObject inventInCheckByCode$21(PyFrame frame, ThreadState ts) {
        frame.setline(182);
        PyObject method = frame.getlocal(0).__getattr__("_ConditionFunction__inventInCheck");
        PyObject[] args = new PyObject[2];
        args[0] = CODE_KEY;
        args[1] = frame.getlocal(1);
        PyObject found = frame.getglobal("len").__call__(ts, method.__call__(ts, args))._gt(ZERO);
        return found;
    }

    /**
     * True when at least one goods item has a bcode among the given values.
     */
    public PyObject inventInCheckByBcode$22(PyFrame frame, ThreadState ts) {
        frame.setline(185);
        PyObject method = frame.getlocal(0).__getattr__("_ConditionFunction__inventInCheck");
        PyObject[] args = new PyObject[2];
        args[0] = BCODE_KEY;
        args[1] = frame.getlocal(1);
        PyObject found = frame.getglobal("len").__call__(ts, method.__call__(ts, args))._gt(ZERO);
        return found;
    }

    /**
     * Number of goods items whose code matches; each matching item counts once, so two items with
     * code X give 2.
     */
    public PyObject inventCountInCheckByCode$23(PyFrame frame, ThreadState ts) {
        frame.setline(188);
        PyObject method = frame.getlocal(0).__getattr__("_ConditionFunction__inventInCheck");
        PyObject[] args = new PyObject[2];
        args[0] = CODE_KEY;
        args[1] = frame.getlocal(1);
        return frame.getglobal("len").__call__(ts, method.__call__(ts, args));
    }

    /**
     * Number of goods items whose bcode matches, each matching item counting once.
     */
    public PyObject inventCountInCheckByBcode$24(PyFrame frame, ThreadState ts) {
        frame.setline(191);
        PyObject method = frame.getlocal(0).__getattr__("_ConditionFunction__inventInCheck");
        PyObject[] args = new PyObject[2];
        args[0] = BCODE_KEY;
        args[1] = frame.getlocal(1);
        return frame.getglobal("len").__call__(ts, method.__call__(ts, args));
    }

    /**
     * Selects matching goods items with __inventInCheck(param, value) and adds up their
     * aggregateParam field. The argument order differs from the helper's: the field to total comes
     * first, then the values, then the key to match on.
     */
    public PyObject _ConditionFunction__aggregateInventInCheck$25(PyFrame frame, ThreadState ts) {
        // aggregateParam lives in a cell so the item lambda can read it
        frame.to_cell(1, 0);
        frame.setline(196);
        frame.setline(197);
        PyObject items = frame.getlocal(0).__getattr__("_ConditionFunction__inventInCheck").__call__(ts, frame.getlocal(3), frame.getlocal(2));
        frame.setlocal(4, items);
        frame.setline(198);
        // With no matching item the total is ZERO; otherwise reduce adds the fields pairwise in
        // item order. Example: two items with cquant 2 and 3 give 5, and a single item gives its
        // own field with no addition.
        if (frame.getlocal(4).__nonzero__()) {
            frame.setline(199);
            PyObject reduce = frame.getglobal("reduce");
            PyFunction addFunction = new PyFunction(frame.f_globals, Py.EmptyObjects, addLambda$26);
            PyObject map = frame.getglobal("map");
            PyObject[] closure = new PyObject[1];
            closure[0] = frame.getclosure(0);
            PyObject total = reduce.__call__(ts, addFunction, map.__call__(ts, new PyFunction(frame.f_globals, Py.EmptyObjects, itemLambda$27, closure), frame.getlocal(4)));
            frame.setlocal(5, total);
        } else {
            frame.setline(201);
            frame.setlocal(5, ZERO);
        }
        frame.setline(202);
        return frame.getlocal(5);
    }

    /**
     * Adds two values with Python's +, the step reduce repeats over the mapped fields.
     */
    public PyObject f$26(PyFrame frame, ThreadState ts) {
        frame.setline(199);
        return frame.getlocal(0)._add(frame.getlocal(1));
    }

    /**
     * Picks the captured aggregateParam field out of one goods item.
     */
    public PyObject f$27(PyFrame frame, ThreadState ts) {
        frame.setline(199);
        return frame.getlocal(0).__getitem__(frame.getderef(0));
    }

    /**
     * Total cquant over goods items whose code matches; 0 when none do.
     */
    public PyObject inventQuantInCheckByCode$28(PyFrame frame, ThreadState ts) {
        frame.setline(205);
        PyObject method = frame.getlocal(0).__getattr__("_ConditionFunction__aggregateInventInCheck");
        PyObject[] args = new PyObject[3];
        args[0] = CQUANT_KEY;
        args[1] = frame.getlocal(1);
        args[2] = CODE_KEY;
        return method.__call__(ts, args);
    }

    /**
     * Total cquant over goods items whose bcode matches; 0 when none do.
     */
    public PyObject inventQuantInCheckByBcode$29(PyFrame frame, ThreadState ts) {
        frame.setline(208);
        PyObject method = frame.getlocal(0).__getattr__("_ConditionFunction__aggregateInventInCheck");
        PyObject[] args = new PyObject[3];
        args[0] = CQUANT_KEY;
        args[1] = frame.getlocal(1);
        args[2] = BCODE_KEY;
        return method.__call__(ts, args);
    }

    /**
     * Total sumb over goods items whose code matches; 0 when none do.
     */
    public PyObject inventSumInCheckByCode$30(PyFrame frame, ThreadState ts) {
        frame.setline(211);
        PyObject method = frame.getlocal(0).__getattr__("_ConditionFunction__aggregateInventInCheck");
        PyObject[] args = new PyObject[3];
        args[0] = SUMB_KEY;
        args[1] = frame.getlocal(1);
        args[2] = CODE_KEY;
        return method.__call__(ts, args);
    }

    /**
     * Total sumb over goods items whose bcode matches; 0 when none do.
     */
    public PyObject inventSumInCheckByBcode$31(PyFrame frame, ThreadState ts) {
        frame.setline(214);
        PyObject method = frame.getlocal(0).__getattr__("_ConditionFunction__aggregateInventInCheck");
        PyObject[] args = new PyObject[3];
        args[0] = SUMB_KEY;
        args[1] = frame.getlocal(1);
        args[2] = BCODE_KEY;
        return method.__call__(ts, args);
    }

    /**
     * Checks that every requested option appears in the extended options held in self.object.data
     * under EMPTY_KEY.
     */
    public PyObject hasInventOptions$32(PyFrame frame, ThreadState ts) {
        frame.setline(218);
        PyObject method = frame.getlocal(0).__getattr__("_ConditionFunction__hasOptions");
        PyObject[] args = new PyObject[2];
        args[0] = frame.getlocal(1);
        args[1] = frame.getlocal(0).__getattr__("object").__getattr__("data").__getitem__(EMPTY_KEY).__getitem__(EXTENDED_OPTIONS_KEY);
        return method.__call__(ts, args);
    }

    /**
     * Same check against the extended options of the client on the first card record.
     */
    public PyObject hasClientOptions$33(PyFrame frame, ThreadState ts) {
        frame.setline(221);
        PyObject method = frame.getlocal(0).__getattr__("_ConditionFunction__hasOptions");
        PyObject[] args = new PyObject[2];
        args[0] = frame.getlocal(1);
        args[1] = frame.getlocal(0).__getattr__("check").__getitem__(CARD_RECORDS_KEY).__getitem__(ZERO).__getitem__(CARD_KEY).__getitem__(CLIENT_KEY).__getitem__(EXTENDED_OPTIONS_KEY);
        return method.__call__(ts, args);
    }

    /**
     * Treats data as a comma-separated string and returns True when each requested option appears
     * in it as a whole entry. Wrapping both sides in commas makes matches stop at separators: with
     * data "a,bc", ",a,bc," contains ",bc," but not ",b,". An empty options list leaves the result
     * True.
     */
    public PyObject _ConditionFunction__hasOptions$34(PyFrame frame, ThreadState ts) {
        frame.setline(225);
        PyObject options = frame.getlocal(0).__getattr__("_ConditionFunction__getAsList").__call__(ts, frame.getlocal(1));
        frame.setlocal(1, options);
        frame.setline(226);
        frame.setlocal(3, frame.getglobal("True"));
        frame.setline(227);
        // Concatenation requires data to be a string, and each option is wrapped the same way
        // below, so options must be strings too.
        PyObject inst = COMMA._add(frame.getlocal(2))._add(COMMA);
        frame.setlocal(4, inst);
        frame.setline(228);
        PyObject iterator = frame.getlocal(1).__iter__();
        while (true) {
            frame.setline(228);
            PyObject option = iterator.__iternext__();
            if (option == null) {
                break;
            }
            frame.setlocal(5, option);
            frame.setline(229);
            PyObject wrapped = COMMA._add(frame.getlocal(5))._add(COMMA);
            frame.setlocal(5, wrapped);
            frame.setline(230);
            PyObject method = frame.getlocal(4).__getattr__("find");
            PyObject[] args = new PyObject[1];
            args[0] = frame.getlocal(5);
            // find returns -1 when the text is absent, so a result >= 0 means the option is
            // present.
            PyObject found = method.__call__(ts, args)._ge(ZERO);
            frame.setlocal(3, found);
            frame.setline(231);
            // stop at the first option that is missing
            if (frame.getlocal(3).__not__().__nonzero__()) {
                break;
            }
        }
        frame.setline(233);
        return frame.getlocal(3);
    }

    /**
     * Turns an argument into a list: a list comes back as it is, and anything else, a tuple or
     * None included, becomes a one-element list. Example: 3 gives [3], [1, 2] stays [1, 2], and
     * (1, 2) gives [(1, 2)].
     */
    public PyObject _ConditionFunction__getAsList$35(PyFrame frame, ThreadState ts) {
        frame.setline(238);
        frame.setline(239);
        frame.getglobal("log").__getattr__("debug").__call__(ts, INPUT_VALUE_LOG._mod(frame.getlocal(1)));
        frame.setline(240);
        // The test compares the exact type, so an instance of a list subclass is wrapped as well.
        if (frame.getglobal("type").__call__(ts, frame.getlocal(1))._ne(frame.getglobal("list")).__nonzero__()) {
            frame.setline(241);
            PyObject list = new PyList(new PyObject[]{frame.getlocal(1)});
            frame.setlocal(1, list);
        }
        frame.setline(242);
        frame.getglobal("log").__getattr__("debug").__call__(ts, RESULT_LIST_LOG._mod(frame.getlocal(1)));
        frame.setline(243);
        return frame.getlocal(1);
    }
}

/*
 * Defines, as a Jython module, three Python classes for discount conditions: a base condition, a
 * card condition and a coupon condition. Each class holds a condition expression string that is
 * run through Python's eval. The module body f$0 imports helpers, creates a shared logger and
 * builds each class by running its class-body method, which binds PyFunction objects wrapping the
 * PyCode fields made in the constructor. Python-level calls reach the Java methods through
 * call_function, which picks the method by the index stored in each PyCode. The constructor must
 * run first, since it fills the static strings and code objects that every method reads.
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
import org.python.core.PyFrame;
import org.python.core.PyFunction;
import org.python.core.PyFunctionTable;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyRunnableBootstrap;
import org.python.core.PyString;
import org.python.core.ThreadState;
import org.python.core.imp;

@APIVersion(32)
@MTime(1749642840000L)
public class discountcondition$py extends PyFunctionTable implements PyRunnable {
    /**
     * Most recently constructed instance; the constructor stores it and hands it to every PyCode,
     * so calls come back to this object's call_function.
     */
    static discountcondition$py self;
    /**
     * Interned Python string constants filled in by the constructor; those used with % are format
     * templates, e.g. ERROR_EVAL_MESSAGE % "x > 1" gives "error in eval call x > 1".
     */
    static PyString DISCOUNT_CARD_DOC;
    static PyString EVAL_LOG_MESSAGE;
    static PyString REPR_FORMAT;
    static PyString DOC;
    static PyString COUPON_INIT_DOC;
    static PyString CARD_INIT_DOC;
    static PyString DISCOUNT_CONDITION_DOC;
    static PyString CARDRECORDS_KEY;
    static PyString FILENAME;
    static PyString COUPON_DOC;
    static PyString VALIDATE_DOC;
    static PyString INIT_DOC;
    static PyString ERROR_EVAL_MESSAGE;
    static PyString TESTING_CARD_MESSAGE;
    static PyString LOGGER_NAME;
    /**
     * One code object per Python function or class body; each is created in the constructor with
     * the index that call_function maps back to the method of the same name.
     */
    static PyCode f$0;
    static PyCode DiscountCondition$1;
    static PyCode __init__$2;
    static PyCode convert$3;
    static PyCode validate$4;
    static PyCode __repr__$5;
    static PyCode DiscountCardCondition$6;
    static PyCode __init__$7;
    static PyCode convert$8;
    static PyCode predicate$9;
    static PyCode validate$10;
    static PyCode DiscountCouponCondition$11;
    static PyCode __init__$12;
    static PyCode convert$13;
    static PyCode predicate$14;
    static PyCode eval$15;
    static PyCode validate$16;
    static PyCode __repr__$17;

    /**
     * Module body: binds imports, the logger and the three classes as module names, in the order
     * shown, then returns None.
     */
    public PyObject f$0(PyFrame frame, ThreadState ts) {
        frame.setglobal("__doc__", DOC);
        //
        // Базовый класс для определения специализированных условий
        //
        frame.setline(6);

        //
        // Библиотечные функции
        //
        frame.setline(8);
        // logging is imported first because the getLogger call below reads it back from the frame
        // by name.
        PyObject value = imp.importOne("logging", frame, -1);
        frame.setlocal("logging", value);
        frame.setline(9);
        // date, datetime and time become module globals; no method below names them, but the
        // condition strings run by eval see module globals and so can refer to them.
        String[] names = new String[]{"date", "datetime", "time"};
        PyObject[] imported = imp.importFrom("datetime", names, frame, -1);
        value = imported[0];
        frame.setlocal("date", value);
        value = imported[1];
        frame.setlocal("datetime", value);
        value = imported[2];
        frame.setlocal("time", value);

        frame.setline(10);
        // ConditionFunction becomes a module global; the validate methods look it up with
        // getglobal at call time, so it must be bound before any validate runs.
        String[] functionNames = new String[]{"ConditionFunction"};
        PyObject[] functions = imp.importFrom("conditionfunction", functionNames, frame, -1);
        value = functions[0];
        frame.setlocal("ConditionFunction", value);

        //
        // Логгер
        //
        frame.setline(12);
        // The logger named by LOGGER_NAME is bound as the module global log, which every logging
        // method reads at call time.
        value = frame.getname("logging").__getattr__("getLogger").__call__(ts, LOGGER_NAME);
        frame.setlocal("log", value);

        //
        // Класс определения условий
        //
        frame.setline(14);
        // Py.makeClass runs the class-body code DiscountCondition$1 and uses the namespace it
        // returns as the class dictionary; the only base is object.
        PyObject[] bases = new PyObject[]{frame.getname("object")};
        PyObject cls = Py.makeClass("DiscountCondition", bases, DiscountCondition$1);
        frame.setlocal("DiscountCondition", cls);
        // Clears the temporary bases array once the class exists; the variable then gets a fresh
        // array for the next class.
        Arrays.fill(bases, null);

        //
        // Определение карточного предиката (имеются CardRecords)
        //
        frame.setline(70);
        // The card condition is built from object, not from DiscountCondition, so it inherits none
        // of the base methods and defines its own __init__, convert and validate.
        bases = new PyObject[]{frame.getname("object")};
        cls = Py.makeClass("DiscountCardCondition", bases, DiscountCardCondition$6);
        frame.setlocal("DiscountCardCondition", cls);
        Arrays.fill(bases, null);

        //
        // Определение купонного предиката 
        //
        frame.setline(128);
        // The coupon condition likewise derives only from object and carries its own copies of
        // every method it offers.
        bases = new PyObject[]{frame.getname("object")};
        cls = Py.makeClass("DiscountCouponCondition", bases, DiscountCouponCondition$11);
        frame.setlocal("DiscountCouponCondition", cls);
        Arrays.fill(bases, null);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Class body: sets __module__ and __doc__, then binds each method as a PyFunction over the
     * module globals; the returned locals become the class dictionary.
     */
    public PyObject DiscountCondition$1(PyFrame frame, ThreadState ts) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", DISCOUNT_CONDITION_DOC);
        frame.setline(17);

        //
        // Базовый конструктор
        //
        frame.setline(19);
        // Five None defaults cover the last five of the six parameters, so DiscountCondition("x >
        // 1") leaves description, template, specification and definition as None.
        PyObject[] defaults = new PyObject[]{frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None")};
        PyFunction function = new PyFunction(frame.f_globals, defaults, __init__$2, INIT_DOC);
        frame.setlocal("__init__", function);

        //
        // Базовый конвертор
        //
        frame.setline(44);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, convert$3, (PyObject) null);
        frame.setlocal("convert", function);

        //
        // Базовый валидатор
        //
        frame.setline(47);
        // Three None defaults let validate be called as validate(check), with object and
        // discountContext both None.
        defaults = new PyObject[]{frame.getname("None"), frame.getname("None"), frame.getname("None")};
        function = new PyFunction(frame.f_globals, defaults, validate$4, VALIDATE_DOC);
        frame.setlocal("validate", function);

        //
        // Базовое строковое представление
        //
        frame.setline(67);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, __repr__$5, (PyObject) null);
        frame.setlocal("__repr__", function);
        return frame.getf_locals();
    }

    /**
     * Locals follow the parameter order self, condition, description, template, specification,
     * definition. All but template are copied onto the instance, and templateValues gets a new
     * empty list per instance, so instances never share one list.
     */
    public PyObject __init__$2(PyFrame frame, ThreadState ts) {
        frame.setline(36);

        //
        // Записать аттрибуты
        //
        frame.setline(38);
        PyObject value = frame.getlocal(2);
        frame.getlocal(0).__setattr__("description", value);
        frame.setline(39);
        value = frame.getlocal(1);
        frame.getlocal(0).__setattr__("condition", value);
        frame.setline(40);
        value = frame.getlocal(4);
        frame.getlocal(0).__setattr__("specification", value);
        frame.setline(41);
        value = frame.getlocal(5);
        frame.getlocal(0).__setattr__("definition", value);
        frame.setline(42);
        value = new PyList(Py.EmptyObjects);
        frame.getlocal(0).__setattr__("templateValues", value);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Returns the instance itself unchanged.
     */
    public PyObject convert$3(PyFrame frame, ThreadState ts) {
        frame.setline(45);
        PyObject result = frame.getlocal(0);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Evaluates self.condition and returns its value. Any Exception becomes a logged False, and
     * every outcome is written to the debug log.
     */
    public PyObject validate$4(PyFrame frame, ThreadState ts) {
        frame.setline(56);
        PyObject value;
        try {
            frame.setline(59);
            // cf is built from check and object and kept in this frame's locals so that the
            // condition text can refer to it.
            value = frame.getglobal("ConditionFunction").__call__(ts, frame.getlocal(1), frame.getlocal(2));
            frame.setlocal(4, value);

            //
            // проверяем выполнение условия
            //
            frame.setline(60);
            // Builtin eval gets only the condition text, so it runs with this frame's globals and
            // locals; the expression can use self, check, object, discountContext and cf as well
            // as module globals. Its value is returned as is, not forced to a bool.
            value = frame.getglobal("eval").__call__(ts, frame.getlocal(0).__getattr__("condition"));
            frame.setlocal(5, value);
        } catch (Throwable t) {
            PyException exception = Py.setException(t, frame);
            // Only Python Exception subclasses are handled here; anything else is re-raised to the
            // caller unchanged.
            if (!exception.match(frame.getglobal("Exception"))) {
                throw exception;
            }
            frame.setlocal(6, exception.value);

            //
            // на случай ошибок
            //
            frame.setline(62);
            // Logs the failing condition and then the exception, and falls back to False, so an
            // expression such as "1/0" makes validate return False instead of raising.
            frame.getglobal("log").__getattr__("error").__call__(ts, ERROR_EVAL_MESSAGE._mod(frame.getlocal(0).__getattr__("condition")));
            frame.setline(63);
            frame.getglobal("log").__getattr__("exception").__call__(ts, frame.getlocal(6));
            frame.setline(64);
            value = frame.getglobal("False");
            frame.setlocal(5, value);
        }

        //
        // вывести в лог проверку условий
        //
        frame.setline(65);
        // The condition and result are passed as logging arguments for both outcomes, e.g.
        // condition "1 > 2" logs result=False.
        frame.getglobal("log").__getattr__("debug").__call__(ts, EVAL_LOG_MESSAGE, frame.getlocal(0).__getattr__("condition"), frame.getlocal(5));
        frame.setline(66);
        PyObject result = frame.getlocal(5);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Formats the raw condition, so condition "x > 1" gives <DiscountCondition(x > 1)> without
     * quotes.
     */
    public PyObject __repr__$5(PyFrame frame, ThreadState ts) {
        frame.setline(68);
        PyObject result = REPR_FORMAT._mod(frame.getlocal(0).__getattr__("condition"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Card class body: same pattern as the base class, plus a predicate method that validate uses
     * to test single card records.
     */
    public PyObject DiscountCardCondition$6(PyFrame frame, ThreadState ts) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", DISCOUNT_CARD_DOC);
        frame.setline(73);

        //
        // Базовый конструктор
        //
        frame.setline(75);
        // As in the base class, only self is required; the other five parameters default to None.
        PyObject[] defaults = new PyObject[]{frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None")};
        PyFunction function = new PyFunction(frame.f_globals, defaults, __init__$7, CARD_INIT_DOC);
        frame.setlocal("__init__", function);

        //
        // Базовый конвертор
        //
        frame.setline(103);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, convert$8, (PyObject) null);
        frame.setlocal("convert", function);

        //
        // Метод фильтрации предикатов
        //
        frame.setline(106);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, predicate$9, (PyObject) null);
        frame.setlocal("predicate", function);

        //
        // Переопределенный валидатор 
        //
        frame.setline(114);
        defaults = new PyObject[]{frame.getname("None"), frame.getname("None"), frame.getname("None")};
        function = new PyFunction(frame.f_globals, defaults, validate$10, (PyObject) null);
        frame.setlocal("validate", function);
        return frame.getf_locals();
    }

    /**
     * Same attribute setup as the base constructor: template is not stored, and templateValues
     * starts as a fresh empty list.
     */
    public PyObject __init__$7(PyFrame frame, ThreadState ts) {
        frame.setline(95);

        //
        // Записать аттрибуты
        //
        frame.setline(97);
        PyObject value = frame.getlocal(2);
        frame.getlocal(0).__setattr__("description", value);
        frame.setline(98);
        value = frame.getlocal(1);
        frame.getlocal(0).__setattr__("condition", value);
        frame.setline(99);
        value = frame.getlocal(4);
        frame.getlocal(0).__setattr__("specification", value);
        frame.setline(100);
        value = frame.getlocal(5);
        frame.getlocal(0).__setattr__("definition", value);
        frame.setline(101);
        value = new PyList(Py.EmptyObjects);
        frame.getlocal(0).__setattr__("templateValues", value);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Returns the instance itself unchanged.
     */
    public PyObject convert$8(PyFrame frame, ThreadState ts) {
        frame.setline(104);
        PyObject result = frame.getlocal(0);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Tests one card record: logs it, then evals the condition in this frame, where self and card
     * are the visible locals. Every throwable, not only Exception, ends in a logged error and a
     * False result, so filter in validate simply drops a record whose evaluation fails.
     */
    public PyObject predicate$9(PyFrame frame, ThreadState ts) {
        PyObject result;
        try {
            frame.setline(108);
            frame.getglobal("log").__getattr__("debug").__call__(ts, TESTING_CARD_MESSAGE._mod(frame.getlocal(1)));
            frame.setline(109);
            result = frame.getglobal("eval").__call__(ts, frame.getlocal(0).__getattr__("condition"));
            frame.f_lasti = -1;
            return result;
        } catch (Throwable t) {
            //
            // На ошибках вернуть false
            //
            Py.setException(t, frame);
            frame.setline(111);
            frame.getglobal("log").__getattr__("error").__call__(ts, ERROR_EVAL_MESSAGE._mod(frame.getlocal(0).__getattr__("condition")));
            frame.setline(112);
            result = frame.getglobal("False");
            frame.f_lasti = -1;
            return result;
        }
    }

    /**
     * Returns True only when at least one card record passes predicate, and in that case adds the
     * passing records to discountContext.cards.
     */
    public PyObject validate$10(PyFrame frame, ThreadState ts) {
        frame.setline(115);
        // result starts as False and is set to True only after the matching cards have been added,
        // so any failure before that point leaves False.
        PyObject value = frame.getglobal("False");
        frame.setlocal(4, value);

        try {
            //
            // Проверить условие
            //
            frame.setline(117);
            value = frame.getglobal("ConditionFunction").__call__(ts, frame.getlocal(1), frame.getlocal(2));
            frame.setlocal(5, value);

            //
            // Если найдены подходящие карточки
            //
            frame.setline(118);
            // filter applies the bound predicate to each entry of check["cardrecords"] and keeps
            // those with a true result. A missing key raises inside the try and yields False.
            // Example: three records of which one passes give a one-element result.
            value = frame.getglobal("filter").__call__(ts, frame.getlocal(0).__getattr__("predicate"), frame.getlocal(1).__getitem__(CARDRECORDS_KEY));
            frame.setlocal(6, value);
            frame.setline(119);
            // An empty filter result is false, so with no matching card the context is left
            // untouched and the method returns False.
            if (frame.getlocal(6).__nonzero__()) {

                //
                // Добавить список карт в дискотный контекст
                //
                frame.setline(120);
                // With the default discountContext of None this attribute lookup raises, and the
                // handler below turns that into a False result.
                frame.getlocal(3).__getattr__("cards").__getattr__("extend").__call__(ts, frame.getlocal(6));

                //
                // Вернуть флаг
                //
                frame.setline(121);
                value = frame.getglobal("True");
                frame.setlocal(4, value);
            }
        } catch (Throwable t) {
            PyException exception = Py.setException(t, frame);
            // Only Exception subclasses are handled; others propagate to the caller.
            if (!exception.match(frame.getglobal("Exception"))) {
                throw exception;
            }
            frame.setlocal(7, exception.value);

            //
            // на случай ошибок
            //
            frame.setline(123);
            // Logs the condition and the exception but does not touch result, which is still False
            // because True is set only after the extend succeeds.
            frame.getglobal("log").__getattr__("error").__call__(ts, ERROR_EVAL_MESSAGE._mod(frame.getlocal(0).__getattr__("condition")));
            frame.setline(124);
            frame.getglobal("log").__getattr__("exception").__call__(ts, frame.getlocal(7));
        }

        //
        // вывести проверку условий
        //
        frame.setline(125);
        // The condition and the final flag are logged for both success and failure.
        frame.getglobal("log").__getattr__("debug").__call__(ts, EVAL_LOG_MESSAGE, frame.getlocal(0).__getattr__("condition"), frame.getlocal(4));
        frame.setline(126);
        PyObject result = frame.getlocal(4);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Coupon class body: binds __init__, convert, predicate, a method named eval, validate and
     * __repr__.
     */
    public PyObject DiscountCouponCondition$11(PyFrame frame, ThreadState ts) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", COUPON_DOC);
        frame.setline(131);

        //
        // Базовый конструктор
        //
        frame.setline(133);
        // Only self is required; the remaining five constructor parameters default to None.
        PyObject[] defaults = new PyObject[]{frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None")};
        PyFunction function = new PyFunction(frame.f_globals, defaults, __init__$12, COUPON_INIT_DOC);
        frame.setlocal("__init__", function);

        //
        // Базовый конвертор
        //
        frame.setline(146);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, convert$13, (PyObject) null);
        frame.setlocal("convert", function);

        frame.setline(149);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, predicate$14, (PyObject) null);
        frame.setlocal("predicate", function);

        //
        // Функция фасад для eval
        //
        frame.setline(153);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, eval$15, (PyObject) null);
        frame.setlocal("eval", function);

        //
        // Переопределенный валидатор 
        //
        frame.setline(156);
        defaults = new PyObject[]{frame.getname("None"), frame.getname("None"), frame.getname("None")};
        function = new PyFunction(frame.f_globals, defaults, validate$16, (PyObject) null);
        frame.setlocal("validate", function);

        //
        // Переопределенное строковое представление
        //
        frame.setline(160);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, __repr__$17, (PyObject) null);
        frame.setlocal("__repr__", function);
        return frame.getf_locals();
    }

    /**
     * Same attribute setup as the other constructors: template is not stored, and templateValues
     * is a fresh empty list.
     */
    public PyObject __init__$12(PyFrame frame, ThreadState ts) {
        frame.setline(138);

        //
        // Записать аттрибуты
        //
        frame.setline(140);
        PyObject value = frame.getlocal(2);
        frame.getlocal(0).__setattr__("description", value);
        frame.setline(141);
        value = frame.getlocal(1);
        frame.getlocal(0).__setattr__("condition", value);
        frame.setline(142);
        value = frame.getlocal(4);
        frame.getlocal(0).__setattr__("specification", value);
        frame.setline(143);
        value = frame.getlocal(5);
        frame.getlocal(0).__setattr__("definition", value);
        frame.setline(144);
        value = new PyList(Py.EmptyObjects);
        frame.getlocal(0).__setattr__("templateValues", value);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Returns the instance itself unchanged.
     */
    public PyObject convert$13(PyFrame frame, ThreadState ts) {
        frame.setline(147);
        PyObject result = frame.getlocal(0);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Takes check, object and coupon but returns False for every input.
     */
    public PyObject predicate$14(PyFrame frame, ThreadState ts) {
        frame.setline(151);
        PyObject result = frame.getglobal("False");
        frame.f_lasti = -1;
        return result;
    }

    /**
     * getglobal finds the builtin eval, not this method, because the method lives only in the
     * class dictionary. cf, check, object and coupon are locals of this frame, so the condition
     * expression can name them.
     */
    public PyObject eval$15(PyFrame frame, ThreadState ts) {
        frame.setline(154);
        PyObject result = frame.getglobal("eval").__call__(ts, frame.getlocal(0).__getattr__("condition"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Returns False for every input, without evaluating the condition or touching discountContext.
     */
    public PyObject validate$16(PyFrame frame, ThreadState ts) {
        frame.setline(158);
        PyObject result = frame.getglobal("False");
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Unlike the base __repr__, this wraps repr(self.condition), so condition "x > 1" shows as
     * <DiscountCondition('x > 1')>, with quotes.
     */
    public PyObject __repr__$17(PyFrame frame, ThreadState ts) {
        frame.setline(161);
        PyObject result = REPR_FORMAT._mod(frame.getglobal("repr").__call__(ts, frame.getlocal(0).__getattr__("condition")));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Fills every static constant and code object, and must run before getMain or call_function
     * are used. Each Py.newCode call gives the argument count, the local names in frame-slot order
     * and the index that call_function dispatches on.
     */
    public discountcondition$py(String filename) {
        self = this;
        DISCOUNT_CARD_DOC = PyString.fromInterned("");
        EVAL_LOG_MESSAGE = PyString.fromInterned("validate condition: <%s>, result=%s ");
        REPR_FORMAT = PyString.fromInterned("<DiscountCondition(%s)>");
        DOC = PyString.fromInterned("");
        COUPON_INIT_DOC = PyString.fromInterned("");
        CARD_INIT_DOC = PyString.fromInterned("");
        DISCOUNT_CONDITION_DOC = PyString.fromInterned("");
        CARDRECORDS_KEY = PyString.fromInterned("cardrecords");
        FILENAME = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/discountcondition.py");
        COUPON_DOC = PyString.fromInterned("");
        VALIDATE_DOC = PyString.fromInterned("\n        Eval condition.\n        \n        obj - current Object\n        check - Check\n        \n        Return result of eval condition (true or false), if error in condition- return false\n         \n        ");
        INIT_DOC = PyString.fromInterned("");
        ERROR_EVAL_MESSAGE = PyString.fromInterned("error in eval call %s");
        TESTING_CARD_MESSAGE = PyString.fromInterned("testing card %s");
        LOGGER_NAME = PyString.fromInterned("DiscountCondition");
        String[] moduleVars = new String[0];
        // Module and class-body codes take no arguments and declare no local slots; they work
        // through named frame locals instead.
        f$0 = Py.newCode(0, moduleVars, filename, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
        String[] conditionClassVars = new String[0];
        DiscountCondition$1 = Py.newCode(0, conditionClassVars, filename, "DiscountCondition", 14, false, false, self, 1, null, null, 0, 4096);
        String[] conditionInitVars = new String[]{
                "self", "condition", "description", "template", "specification",
                "definition"
        };
        // Six arguments match the six names, so getlocal(1) through getlocal(5) in __init__$2 are
        // condition through definition; index 2 is the case routed to __init__$2.
        __init__$2 = Py.newCode(6, conditionInitVars, filename, "__init__", 19, false, false, self, 2,
                null, null, 0, 4097);
        String[] conditionConvertVars = new String[]{"self"};
        convert$3 = Py.newCode(1, conditionConvertVars, filename, "convert", 44, false, false, self, 3, null,
                null, 0, 4097);
        String[] conditionValidateVars = new String[]{
                "self", "check", "object", "discountContext", "cf", "res",
                ""
        };
        // Four arguments are parameters; cf and res occupy slots 4 and 5, and the last slot holds
        // the caught exception.
        validate$4 = Py.newCode(4, conditionValidateVars, filename, "validate", 47, false, false, self, 4, null,
                null, 0, 4097);
        String[] conditionReprVars = new String[]{"self"};
        __repr__$5 = Py.newCode(1, conditionReprVars, filename, "__repr__", 67, false, false, self, 5,
                null, null, 0, 4097);
        String[] cardClassVars = new String[0];
        DiscountCardCondition$6 = Py.newCode(0, cardClassVars, filename, "DiscountCardCondition", 70,
                false, false, self, 6, null, null, 0, 4096);
        String[] cardInitVars = new String[]{
                "self", "condition", "description", "template", "specification",
                "definition"
        };
        __init__$7 = Py.newCode(6, cardInitVars, filename, "__init__", 75, false, false, self, 7,
                null, null, 0, 4097);
        String[] cardConvertVars = new String[]{"self"};
        convert$8 = Py.newCode(1, cardConvertVars, filename, "convert", 103, false, false, self, 8,
                null, null, 0, 4097);
        String[] cardPredicateVars = new String[]{"self", "card"};
        predicate$9 = Py.newCode(2, cardPredicateVars, filename, "predicate", 106, false, false, self, 9, null,
                null, 0, 4097);
        // Slot order fixes the getlocal indexes in validate$10: result is 4, cf is 5, cards is 6
        // and the caught exception is 7.
        String[] cardValidateVars = new String[]{
                "self", "check", "object", "discountContext", "result", "cf",
                "cards", ""
        };
        validate$10 = Py.newCode(4, cardValidateVars, filename, "validate", 114, false, false, self, 10, null,
                null, 0, 4097);
        String[] couponClassVars = new String[0];
        DiscountCouponCondition$11 = Py.newCode(0, couponClassVars, filename, "DiscountCouponCondition", 128,
                false, false, self, 11, null, null, 0, 4096);
        String[] couponInitVars = new String[]{
                "self", "condition", "description", "template", "specification",
                "definition"
        };
        __init__$12 = Py.newCode(6, couponInitVars, filename, "__init__", 133, false, false, self, 12, null,
                null, 0, 4097);
        String[] couponConvertVars = new String[]{"self"};
        convert$13 = Py.newCode(1, couponConvertVars, filename, "convert", 146, false, false, self, 13,
                null, null, 0, 4097);
        String[] couponPredicateVars = new String[]{"self", "check", "object", "coupon"};
        predicate$14 = Py.newCode(4, couponPredicateVars, filename, "predicate", 149, false, false, self, 14, null,
                null, 0, 4097);
        String[] couponEvalVars = new String[]{"self", "cf", "check", "object", "coupon"};
        // All five names are arguments, so callers must pass cf, check, object and coupon; no
        // defaults are bound for this method.
        eval$15 = Py.newCode(5, couponEvalVars, filename, "eval", 153, false, false, self, 15, null,
                null, 0, 4097);
        String[] couponValidateVars = new String[]{"self", "check", "object", "discountContext"};
        validate$16 = Py.newCode(4, couponValidateVars, filename, "validate", 156, false, false, self, 16, null,
                null, 0, 4097);
        String[] couponReprVars = new String[]{"self"};
        __repr__$17 = Py.newCode(1, couponReprVars, filename, "__repr__", 160, false, false, self, 17,
                null, null, 0, 4097);
    }

    /**
     * Hands out the module-body code that the runtime runs when the module is loaded.
     */
    public PyCode getMain() {
        return f$0;
    }

    public static void main(String[] args) throws Exception {
        // Runs the module body as a script, building a fresh instance so that the constructor
        // fills the statics first.
        Py.runMain(CodeLoader.createSimpleBootstrap(new discountcondition$py("sybenix/discountcondition$py").getMain()), args);
    }

    public static CodeBootstrap getCodeBootstrap() {
        // Lets the runtime create this class by reflection through its filename constructor.
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(discountcondition$py.class);
    }

    /**
     * Maps the index stored in each PyCode back to its method. Indexes 0 to 17 follow the order of
     * the static code fields, and any other index returns null rather than raising.
     */
    public PyObject call_function(int index, PyFrame frame, ThreadState ts) {
        switch (index) {
            case 0:
                return f$0(frame, ts);

            case 1:
                return DiscountCondition$1(frame, ts);

            case 2:
                return __init__$2(frame, ts);

            case 3:
                return convert$3(frame, ts);

            case 4:
                return validate$4(frame, ts);

            case 5:
                return __repr__$5(frame, ts);

            case 6:
                return DiscountCardCondition$6(frame, ts);

            case 7:
                return __init__$7(frame, ts);

            case 8:
                return convert$8(frame, ts);

            case 9:
                return predicate$9(frame, ts);

            case 10:
                return validate$10(frame, ts);

            case 11:
                return DiscountCouponCondition$11(frame, ts);

            case 12:
                return __init__$12(frame, ts);

            case 13:
                return convert$13(frame, ts);

            case 14:
                return predicate$14(frame, ts);

            case 15:
                return eval$15(frame, ts);

            case 16:
                return validate$16(frame, ts);

            case 17:
                return __repr__$17(frame, ts);

            default:
                return null;
        }
    }
}

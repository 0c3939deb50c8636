/*
 * Builds a Python class named Discount inside the Jython runtime and runs its method bodies when
 * the interpreter calls them. The module body f$0 imports the collaborating types, creates a
 * logger and then the class. The class body Discount$1 binds each method to a PyCode built in the
 * constructor. call_function sends every call on those codes back to the matching Java method by
 * its index. A Discount holds a campaign, target objects, conditions, a rate and several side
 * lists. isValidObject matches an incoming check, position or kit roster against those targets,
 * and isConditionsTrue tests every condition. getImpact turns a matched object into an ImpactGroup
 * whose absolute value comes from the rate, with getKitImpact2 handling rosters. Every static
 * field below is filled only by the constructor, so an instance must exist before any code runs.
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
import org.python.core.ThreadState;
import org.python.core.imp;

/**
 * Metadata that the Jython runtime reads when it loads this function table.
 */
@APIVersion(value=32)
@MTime(1749642840000L)
public class discount$py extends PyFunctionTable implements PyRunnable {
    /**
     * The table instance that every PyCode is bound to, so calls on those codes come back through
     * call_function; each new instance overwrites it along with the other statics.
     */
    static discount$py self;
    /**
     * Interned constants set in the constructor: keys into an object's data mapping (code, bcode,
     * price, posnum, cquant, sumn, sumb, partOfDisKit), attribute names probed by convert, message
     * formats and docstrings.
     */
    static PyString codeKey;
    static PyString partOfDisKitKey;
    static PyString goodsNotFoundMessage;
    static PyString loggerName;
    static PyString getImpactDoc;
    static PyString clientTextAttr;
    static PyString cashTextAttr;
    static PyString reportsAttr;
    static PyString logMessage;
    static PyString discountMarksAttr;
    static PyString minPriceIgnoredAttr;
    static PyString bcodeKey;
    static PyString initDoc;
    static PyString countersAttr;
    static PyString getKitImpact2Doc;
    static PyString sumnKey;
    static PyString isConditionsTrueDoc;
    static PyString clientDisplayTextAttr;
    static PyString giftsAttr;
    static PyString classDoc;
    static PyString showCashTextAttr;
    static PyString priceKey;
    static PyString posnumKey;
    static PyString moduleDoc;
    static PyString sumbKey;
    static PyString cquantKey;
    static PyString sourcePath;
    /**
     * Used both as the lower bound for the goods count in getGoods and as the index of the first
     * match.
     */
    static PyInteger zero;
    static PyString injectPositionDoc;
    static PyString emptyString;
    static PyString isValidObjectDoc;
    static PyString couponsAttr;
    /**
     * One code object per Python body; the index passed to Py.newCode for each one selects its
     * case in call_function.
     */
    static PyCode moduleCode;
    static PyCode classCode;
    static PyCode initCode;
    static PyCode convertCode;
    static PyCode isValidObjectCode;
    static PyCode isConditionsTrueCode;
    static PyCode injectPositionCode;
    static PyCode getGoodsCode;
    static PyCode goodsFilterCode;
    static PyCode getKitImpact2Code;
    static PyCode getImpactCode;

    /**
     * Runs the module top to bottom. The imports must come before the class is created, because
     * the method bodies look up names such as CheckObject, PositionObject, Roster and ImpactGroup
     * as module globals when they are called.
     */
    public PyObject f$0(PyFrame frame, ThreadState ts) {
        frame.setglobal("__doc__", moduleDoc);
        // setline only records the current source line for tracebacks and has no other effect.
        frame.setline(6);
        frame.setline(7);
        frame.setlocal("DiscountCondition", imp.importFrom("discountcondition", new String[]{"DiscountCondition"}, frame, -1)[0]);

        frame.setline(8);
        frame.setlocal("CheckWrapper", imp.importFrom("checkwrapper", new String[]{"CheckWrapper"}, frame, -1)[0]);

        frame.setline(10);
        frame.setlocal("logging", imp.importOne("logging", frame, -1));
        frame.setline(11);
        frame.setlocal("KitDiscountRate", imp.importFrom("discountrate", new String[]{"KitDiscountRate"}, frame, -1)[0]);

        frame.setline(12);
        // One import fetches five names, and the result array follows the order of the requested
        // name list, so index 0 is Impact through index 4 for ImpactType.
        PyObject[] imported = imp.importFrom("impact", new String[]{"Impact", "ImpactObjectCheck", "ImpactObjectPosition", "ImpactGroup", "ImpactType"}, frame, -1);
        frame.setlocal("Impact", imported[0]);
        frame.setlocal("ImpactObjectCheck", imported[1]);
        frame.setlocal("ImpactObjectPosition", imported[2]);
        frame.setlocal("ImpactGroup", imported[3]);
        frame.setlocal("ImpactType", imported[4]);
        frame.setline(13);
        imported = imp.importFrom("objectdiscount", new String[]{"CheckObject", "PositionObject", "Kit"}, frame, -1);
        frame.setlocal("CheckObject", imported[0]);
        frame.setlocal("PositionObject", imported[1]);
        frame.setlocal("Kit", imported[2]);
        frame.setline(14);
        frame.setlocal("copy", imp.importOne("copy", frame, -1));
        frame.setline(15);
        frame.setlocal("Roster", imp.importFrom("roster", new String[]{"Roster"}, frame, -1)[0]);

        frame.setline(16);
        frame.setlocal("KitObject", imp.importFrom("sybenix.kitlogic.kitobject", new String[]{"KitObject"}, frame, -1)[0]);

        frame.setline(18);
        // Module-level logger named "Discount"; injectPosition logs through it at debug level.
        frame.setlocal("log", frame.getname("logging").__getattr__("getLogger").__call__(ts, loggerName));
        frame.setline(20);
        // The class is built with object as its only base, and its namespace is filled by running
        // classCode, which dispatches to Discount$1.
        PyObject discountClass = Py.makeClass("Discount", new PyObject[]{frame.getname("object")}, classCode);
        frame.setlocal("Discount", discountClass);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Class body that makes each method a PyFunction over the module globals, so the globals
     * imported in f$0 are visible to every method.
     */
    public PyObject Discount$1(PyFrame frame, ThreadState ts) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", classDoc);
        frame.setline(24);
        // The docstring expression is evaluated and thrown away; the class doc already comes from
        // the __doc__ set two lines above.
        PyString.fromInterned("\n    Discount\n    \n    ");
        frame.setline(25);
        // Ten None defaults cover the last ten of initCode's twelve parameters, objects through
        // discountMarks. Only self and campaign are therefore required: 12 - 10 = 2.
        PyObject[] defaults = new PyObject[]{frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None")};
        frame.setlocal("__init__", new PyFunction(frame.f_globals, defaults, initCode, initDoc));
        frame.setline(61);
        defaults = Py.EmptyObjects;
        // convert gets no docstring; the other methods receive theirs from the interned constants.
        frame.setlocal("convert", new PyFunction(frame.f_globals, defaults, convertCode, (PyObject)null));
        frame.setline(84);
        defaults = Py.EmptyObjects;
        frame.setlocal("isValidObject", new PyFunction(frame.f_globals, defaults, isValidObjectCode, isValidObjectDoc));
        frame.setline(112);
        defaults = Py.EmptyObjects;
        frame.setlocal("isConditionsTrue", new PyFunction(frame.f_globals, defaults, isConditionsTrueCode, isConditionsTrueDoc));
        frame.setline(130);
        defaults = Py.EmptyObjects;
        frame.setlocal("injectPosition", new PyFunction(frame.f_globals, defaults, injectPositionCode, injectPositionDoc));
        frame.setline(144);
        defaults = Py.EmptyObjects;
        frame.setlocal("getGoods", new PyFunction(frame.f_globals, defaults, getGoodsCode, (PyObject)null));
        frame.setline(151);
        defaults = Py.EmptyObjects;
        frame.setlocal("getKitImpact2", new PyFunction(frame.f_globals, defaults, getKitImpact2Code, getKitImpact2Doc));
        frame.setline(172);
        defaults = Py.EmptyObjects;
        frame.setlocal("getImpact", new PyFunction(frame.f_globals, defaults, getImpactCode, getImpactDoc));
        return frame.getf_locals();
    }

    /**
     * Locals 1 to 11 are campaign, objects, conditions, discountRate, id, name, coupons, counters,
     * gifts, reports and discountMarks, in initCode's order. Each list argument except objects
     * that equals None gets a fresh empty list, so instances never share a default list. objects
     * stays None when omitted, and isValidObject then matches nothing. campaign, discountRate, id
     * and name are stored exactly as given.
     */
    public PyObject __init__$2(PyFrame frame, ThreadState ts) {
        frame.setline(36);
        PyString.fromInterned("\n        campaign - parent DicountCampaign\n        objects[] - list of Object\n        conditions[] - list of Condition\n        discountRate - DiscountRate\n        counters - List of Counter\n        coupons - List of Coupon\n        gifts - List of Gifts\n        reports - List of cashe's reports\n        discountMarks - List of discountMarks\n        ");
        frame.setline(37);
        PyObject value = frame.getlocal(1);
        frame.getlocal(0).__setattr__("campaign", value);
        frame.setline(38);
        value = frame.getlocal(2);
        frame.getlocal(0).__setattr__("objects", value);
        frame.setline(39);
        value = frame.getlocal(3);
        frame.getlocal(0).__setattr__("conditions", value);
        frame.setline(40);
        // The test uses == rather than identity, so any value that compares equal to None is also
        // replaced by an empty list.
        value = frame.getlocal(0).__getattr__("conditions")._eq(frame.getglobal("None"));
        if (value.__nonzero__()) {
            frame.setline(41);
            PyObject[] items = Py.EmptyObjects;
            PyList emptyList = new PyList(items);
            frame.getlocal(0).__setattr__("conditions", emptyList);
        }

        frame.setline(42);
        value = frame.getlocal(4);
        frame.getlocal(0).__setattr__("discountRate", value);
        frame.setline(43);
        value = frame.getlocal(5);
        frame.getlocal(0).__setattr__("id", value);
        frame.setline(44);
        value = frame.getlocal(6);
        frame.getlocal(0).__setattr__("name", value);
        frame.setline(45);
        value = frame.getlocal(7);
        frame.getlocal(0).__setattr__("coupons", value);
        frame.setline(46);
        value = frame.getlocal(0).__getattr__("coupons")._eq(frame.getglobal("None"));
        if (value.__nonzero__()) {
            frame.setline(47);
            PyObject[] items = Py.EmptyObjects;
            PyList emptyList = new PyList(items);
            frame.getlocal(0).__setattr__("coupons", emptyList);
        }

        frame.setline(48);
        value = frame.getlocal(8);
        frame.getlocal(0).__setattr__("counters", value);
        frame.setline(49);
        value = frame.getlocal(0).__getattr__("counters")._eq(frame.getglobal("None"));
        if (value.__nonzero__()) {
            frame.setline(50);
            PyObject[] items = Py.EmptyObjects;
            PyList emptyList = new PyList(items);
            frame.getlocal(0).__setattr__("counters", emptyList);
        }

        frame.setline(51);
        value = frame.getlocal(9);
        frame.getlocal(0).__setattr__("gifts", value);
        frame.setline(52);
        value = frame.getlocal(0).__getattr__("gifts")._eq(frame.getglobal("None"));
        if (value.__nonzero__()) {
            frame.setline(53);
            PyObject[] items = Py.EmptyObjects;
            PyList emptyList = new PyList(items);
            frame.getlocal(0).__setattr__("gifts", emptyList);
        }

        frame.setline(54);
        value = frame.getlocal(10);
        frame.getlocal(0).__setattr__("reports", value);
        frame.setline(55);
        value = frame.getlocal(0).__getattr__("reports")._eq(frame.getglobal("None"));
        if (value.__nonzero__()) {
            frame.setline(56);
            PyObject[] items = Py.EmptyObjects;
            PyList emptyList = new PyList(items);
            frame.getlocal(0).__setattr__("reports", emptyList);
        }

        frame.setline(57);
        value = frame.getlocal(11);
        frame.getlocal(0).__setattr__("discountMarks", value);
        frame.setline(58);
        value = frame.getlocal(0).__getattr__("discountMarks")._eq(frame.getglobal("None"));
        if (value.__nonzero__()) {
            frame.setline(59);
            PyObject[] items = Py.EmptyObjects;
            PyList emptyList = new PyList(items);
            frame.getlocal(0).__setattr__("discountMarks", emptyList);
        }

        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Brings an existing instance up to the attribute set the other methods expect. Missing text
     * attributes become empty strings and missing flags become False. List attributes that are
     * missing or falsy (None or empty) become a fresh empty list. objects, conditions and
     * discountRate are left untouched, and self is returned so the call can be chained.
     */
    public PyObject convert$3(PyFrame frame, ThreadState ts) {
        frame.setline(62);
        // Only a missing attribute is filled here; an existing clientText, even None, is kept.
        if (frame.getglobal("hasattr").__call__(ts, frame.getlocal(0), clientTextAttr).__not__().__nonzero__()) {
            frame.setline(63);
            PyString text = emptyString;
            frame.getlocal(0).__setattr__("clientText", text);
        }

        frame.setline(64);
        if (frame.getglobal("hasattr").__call__(ts, frame.getlocal(0), clientDisplayTextAttr).__not__().__nonzero__()) {
            frame.setline(65);
            PyString text = emptyString;
            frame.getlocal(0).__setattr__("clientDisplayText", text);
        }

        frame.setline(66);
        if (frame.getglobal("hasattr").__call__(ts, frame.getlocal(0), cashTextAttr).__not__().__nonzero__()) {
            frame.setline(67);
            PyString text = emptyString;
            frame.getlocal(0).__setattr__("cashText", text);
        }

        frame.setline(68);
        // hasattr is checked first, and the attribute is read only when it exists. As a result, a
        // missing attribute, a None and an empty list all lead to a reset, while a non-empty list
        // is kept.
        PyObject needsReset = frame.getglobal("hasattr").__call__(ts, frame.getlocal(0), reportsAttr).__not__();
        if (!needsReset.__nonzero__()) {
            needsReset = frame.getlocal(0).__getattr__("reports").__not__();
        }

        if (needsReset.__nonzero__()) {
            frame.setline(69);
            PyObject[] items = Py.EmptyObjects;
            PyList emptyList = new PyList(items);
            // An existing empty list is replaced by a new object, so other holders of the old list
            // stop seeing changes made through this instance.
            frame.getlocal(0).__setattr__("reports", emptyList);
        }

        frame.setline(70);
        needsReset = frame.getglobal("hasattr").__call__(ts, frame.getlocal(0), discountMarksAttr).__not__();
        if (!needsReset.__nonzero__()) {
            needsReset = frame.getlocal(0).__getattr__("discountMarks").__not__();
        }

        if (needsReset.__nonzero__()) {
            frame.setline(71);
            PyObject[] items = Py.EmptyObjects;
            PyList emptyList = new PyList(items);
            frame.getlocal(0).__setattr__("discountMarks", emptyList);
        }

        frame.setline(72);
        // The two flags are filled only when absent; an existing value of any kind is kept.
        if (frame.getglobal("hasattr").__call__(ts, frame.getlocal(0), showCashTextAttr).__not__().__nonzero__()) {
            frame.setline(73);
            PyObject falseValue = frame.getglobal("False");
            frame.getlocal(0).__setattr__("showCashTextToConsultant", falseValue);
        }

        frame.setline(74);
        if (frame.getglobal("hasattr").__call__(ts, frame.getlocal(0), minPriceIgnoredAttr).__not__().__nonzero__()) {
            frame.setline(75);
            PyObject falseValue = frame.getglobal("False");
            frame.getlocal(0).__setattr__("minPriceIgnored", falseValue);
        }

        frame.setline(76);
        needsReset = frame.getglobal("hasattr").__call__(ts, frame.getlocal(0), couponsAttr).__not__();
        if (!needsReset.__nonzero__()) {
            needsReset = frame.getlocal(0).__getattr__("coupons").__not__();
        }

        if (needsReset.__nonzero__()) {
            frame.setline(77);
            PyObject[] items = Py.EmptyObjects;
            PyList emptyList = new PyList(items);
            frame.getlocal(0).__setattr__("coupons", emptyList);
        }

        frame.setline(78);
        needsReset = frame.getglobal("hasattr").__call__(ts, frame.getlocal(0), countersAttr).__not__();
        if (!needsReset.__nonzero__()) {
            needsReset = frame.getlocal(0).__getattr__("counters").__not__();
        }

        if (needsReset.__nonzero__()) {
            frame.setline(79);
            PyObject[] items = Py.EmptyObjects;
            PyList emptyList = new PyList(items);
            frame.getlocal(0).__setattr__("counters", emptyList);
        }

        frame.setline(80);
        needsReset = frame.getglobal("hasattr").__call__(ts, frame.getlocal(0), giftsAttr).__not__();
        if (!needsReset.__nonzero__()) {
            needsReset = frame.getlocal(0).__getattr__("gifts").__not__();
        }

        if (needsReset.__nonzero__()) {
            frame.setline(81);
            PyObject[] items = Py.EmptyObjects;
            PyList emptyList = new PyList(items);
            frame.getlocal(0).__setattr__("gifts", emptyList);
        }

        frame.setline(82);
        // Returns the same instance it was called on, not a copy.
        PyObject result = frame.getlocal(0);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Locals are checkObj (1), the target being examined (2) and res (3). Targets in self.objects
     * are scanned in order, and res is reset to False for each one. The first target that leaves
     * res true stops the scan, and True is returned. With objects set to None, or with no target
     * matching, the result is False.
     */
    public PyObject isValidObject$4(PyFrame frame, ThreadState ts) {
        frame.setline(92);
        PyString.fromInterned("\n        Validate  checkObj with inner objects. \n               \n        checkObj- Object for validate\n        \n        Returns true if one of inner objects equal  checkObj,otherwise false.\n        \n        ");
        frame.setline(93);
        PyObject hasObjects = frame.getlocal(0).__getattr__("objects")._ne(frame.getglobal("None"));
        if (hasObjects.__nonzero__()) {
            frame.setline(94);
            PyObject iterator = frame.getlocal(0).__getattr__("objects").__iter__();

            while (true) {
                frame.setline(94);
                PyObject item = iterator.__iternext__();
                if (item == null) {
                    frame.setline(110);
                    PyObject notFound = frame.getglobal("False");
                    frame.f_lasti = -1;
                    return notFound;
                }

                frame.setlocal(2, item);
                frame.setline(95);
                PyObject flag = frame.getglobal("False");
                frame.setlocal(3, flag);
                frame.setline(97);
                // A CheckObject target matches any CheckObject argument; no data is compared.
                PyObject matches = frame.getglobal("isinstance").__call__(ts, frame.getlocal(2), frame.getglobal("CheckObject"));
                if (matches.__nonzero__()) {
                    matches = frame.getglobal("isinstance").__call__(ts, frame.getlocal(1), frame.getglobal("CheckObject"));
                }

                if (matches.__nonzero__()) {
                    frame.setline(98);
                    flag = frame.getglobal("True");
                    frame.setlocal(3, flag);
                }

                frame.setline(100);
                // For positions, each of code and bcode is compared only when the target's data
                // has that key. Example: a target with data {"code": "A1"} matches every position
                // whose code is "A1", whatever its bcode. A target that has both keys needs both
                // to be equal. When the target has a key that checkObj's data lacks, the lookup
                // raises KeyError.
                matches = frame.getglobal("isinstance").__call__(ts, frame.getlocal(2), frame.getglobal("PositionObject"));
                if (matches.__nonzero__()) {
                    matches = frame.getglobal("isinstance").__call__(ts, frame.getlocal(1), frame.getglobal("PositionObject"));
                }

                if (matches.__nonzero__()) {
                    frame.setline(101);
                    // a key missing from the inner object's data matches any value
                    matches = codeKey._notin(frame.getlocal(2).__getattr__("data"));
                    if (!matches.__nonzero__()) {
                        PyObject innerCode = frame.getlocal(2).__getattr__("data").__getitem__(codeKey);
                        matches = innerCode._eq(frame.getlocal(1).__getattr__("data").__getitem__(codeKey));
                    }

                    if (matches.__nonzero__()) {
                        // Runs only when the code test passed; the and-chain is short-circuit, as
                        // in Python.
                        matches = bcodeKey._notin(frame.getlocal(2).__getattr__("data"));
                        if (!matches.__nonzero__()) {
                            PyObject innerBarcode = frame.getlocal(2).__getattr__("data").__getitem__(bcodeKey);
                            matches = innerBarcode._eq(frame.getlocal(1).__getattr__("data").__getitem__(bcodeKey));
                        }
                    }

                    if (matches.__nonzero__()) {
                        frame.setline(102);
                        flag = frame.getglobal("True");
                        frame.setlocal(3, flag);
                    }
                }

                frame.setline(104);
                // A Kit target is checked only against a Roster argument, through the roster's own
                // findKit.
                matches = frame.getglobal("isinstance").__call__(ts, frame.getlocal(2), frame.getglobal("Kit"));
                if (matches.__nonzero__()) {
                    matches = frame.getglobal("isinstance").__call__(ts, frame.getlocal(1), frame.getglobal("Roster"));
                }

                if (matches.__nonzero__()) {
                    frame.setline(105);
                    frame.setline(105);
                    // Only this branch can also set res to False, and it runs after the other two
                    // branches, so its result decides res when it applies.
                    PyObject foundKit = frame.getlocal(1).__getattr__("findKit").__call__(ts, frame.getlocal(2));
                    flag = foundKit.__nonzero__() ? frame.getglobal("True") : frame.getglobal("False");
                    frame.setlocal(3, flag);
                    frame.setline(106);
                    // currentKit is set whether or not findKit succeeded, so after a scan with no
                    // match it holds the last Kit examined. getKitImpact2 reads currentKit, which
                    // makes this call a required step before getImpact on a roster.
                    PyObject kit = frame.getlocal(2);
                    frame.getlocal(1).__setattr__("currentKit", kit);
                }

                frame.setline(108);
                // Stops at the first matching target; later targets are neither examined nor
                // allowed to change currentKit.
                if (frame.getlocal(3).__nonzero__()) {
                    break;
                }
            }

            frame.setline(109);
            PyObject result = frame.getlocal(3);
            frame.f_lasti = -1;
            return result;
        } else {
            // No objects list at all is treated as matching nothing.
            frame.setline(110);
            PyObject notFound = frame.getglobal("False");
            frame.f_lasti = -1;
            return notFound;
        }
    }

    /**
     * Locals are obj (1), check (2), discountContext (3) and the current condition (4, 5). Each
     * condition is called as validate(check, obj.data, discountContext); note that check comes
     * first and obj contributes only its data mapping. The loop stops at the first failure and
     * returns False. An empty conditions list returns True.
     */
    public PyObject isConditionsTrue$5(PyFrame frame, ThreadState ts) {
        frame.setline(121);
        PyString.fromInterned("\n        Check all conditions.\n        \n        obj - current Object\n        check - Check\n        \n        Returns true if all conditions true,otherwise false.\n        \n        ");
        frame.setline(122);
        PyObject iterator = frame.getlocal(0).__getattr__("conditions").__iter__();

        PyObject condition;
        PyObject failed;
        do {
            frame.setline(122);
            PyObject item = iterator.__iternext__();
            if (item == null) {
                frame.setline(127);
                PyObject allTrue = frame.getglobal("True");
                frame.f_lasti = -1;
                return allTrue;
            }

            frame.setlocal(4, item);
            frame.setline(123);
            condition = frame.getglobal("DiscountCondition").__call__(ts);
            frame.setlocal(5, condition);
            frame.setline(124);
            condition = frame.getlocal(4);
            frame.setlocal(5, condition);
            frame.setline(125);
            // Evaluation is lazy: conditions after the first failing one are never validated, so
            // their side effects do not happen.
            failed = frame.getlocal(5).__getattr__("validate").__call__(ts, frame.getlocal(2), frame.getlocal(1).__getattr__("data"), frame.getlocal(3)).__not__();
        } while(!failed.__nonzero__());

        frame.setline(126);
        PyObject result = frame.getglobal("False");
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Arguments are check (1), qty (2), currentNumber (3), data (4) and partOfDisKit (5). The data
     * mapping itself becomes the position, so the caller's dict is changed in place and then
     * handed to check.addPosition. Example: price 150 and qty 2 give posnum = currentNumber,
     * cquant = 2 and sumn = 300.
     */
    public PyObject injectPosition$6(PyFrame frame, ThreadState ts) {
        frame.setline(133);
        PyString.fromInterned("\n        Create new position and inject it to check\n        ");
        frame.setline(134);
        frame.getglobal("log").__getattr__("debug").__call__(ts, logMessage, frame.getlocal(3));
        frame.setline(135);
        PyObject value = frame.getlocal(4);
        frame.setlocal(6, value);
        frame.setline(136);
        value = frame.getlocal(3);
        frame.getlocal(6).__setitem__(posnumKey, value);
        frame.setline(137);
        value = frame.getlocal(2);
        frame.getlocal(6).__setitem__(cquantKey, value);
        frame.setline(139);
        // data must already hold a price key, or this lookup raises KeyError before anything is
        // added to the check.
        value = frame.getlocal(6).__getitem__(priceKey)._mul(frame.getlocal(2));
        frame.getlocal(6).__setitem__(sumnKey, value);
        frame.setline(140);
        value = frame.getlocal(5);
        frame.getlocal(6).__setitem__(partOfDisKitKey, value);
        frame.setline(141);
        // The position is added only after all four keys are set, so the check never receives a
        // half-filled entry.
        frame.getlocal(1).__getattr__("addPosition").__call__(ts, frame.getlocal(6));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Arguments are obj (1), check (2) and code (3). code is moved into closure cell 0 so that the
     * filter lambda (f$8) can read it. The result is the first object from check.getObjects() that
     * is a PositionObject whose data code equals code. When none matches, an Exception is raised
     * with the code in its message.
     */
    public PyObject getGoods$7(PyFrame frame, ThreadState ts) {
        // 'code' is captured by the filter lambda, so it lives in a closure cell
        frame.to_cell(3, 0);
        frame.setline(145);
        // The filter result is measured with len and indexed, so it must be a sized sequence, as
        // Python 2's filter returns.
        PyObject goodsList = frame.getglobal("filter").__call__(ts, new PyFunction(frame.f_globals, new PyObject[0], goodsFilterCode, new PyObject[]{frame.getclosure(0)}), frame.getlocal(2).__getattr__("getObjects").__call__(ts));
        frame.setlocal(4, goodsList);
        frame.setline(146);
        if ((frame.getglobal("len").__call__(ts, frame.getlocal(4))._le(zero)).__nonzero__()) {
            frame.setline(147);
            // The % formatting inserts the code read from the closure cell, e.g. "Couldn't find
            // goods with code A1 in check".
            PyObject message = goodsNotFoundMessage._mod(frame.getderef(0));
            PyObject error = frame.getglobal("Exception").__call__(ts, message);
            throw Py.makeException(error);
        } else {
            frame.setline(148);
            // Only the first match is returned; any further positions with the same code are
            // ignored.
            PyObject goods = frame.getlocal(4).__getitem__(zero);
            frame.setlocal(5, goods);
            frame.setline(149);
            goods = frame.getlocal(5);
            frame.f_lasti = -1;
            return goods;
        }
    }

    /**
     * Body of the filter lambda. The isinstance test short-circuits, so data["code"] is read only
     * from PositionObjects, and other objects never raise KeyError here. The comparison value
     * comes from the enclosing getGoods through deref cell 0.
     */
    public PyObject f$8(PyFrame frame, ThreadState ts) {
        frame.setline(145);
        PyObject isInstance = frame.getglobal("isinstance");
        PyObject[] args = new PyObject[]{frame.getlocal(0), frame.getglobal("PositionObject")};
        String[] keywords = new String[0];
        PyObject matches = isInstance.__call__(ts, args, keywords);
        if (matches.__nonzero__()) {
            PyObject data = frame.getlocal(0).__getattr__("data");
            matches = data.__getitem__(codeKey)._eq(frame.getderef(0));
        }

        frame.f_lasti = -1;
        return matches;
    }

    /**
     * Locals are roster (1), check (2), impactGroup (3), kit (4), entry (5), pureImpacts (6),
     * structureImpacts (7) and the loop impact (8). The kit comes from roster.currentKit, so
     * isValidObject must have set it first.
     */
    public PyObject getKitImpact2$9(PyFrame frame, ThreadState ts) {
        frame.setline(155);
        PyObject docString = getKitImpact2Doc;
        frame.setline(156);
        PyObject value = frame.getglobal("ImpactGroup").__call__(ts);
        frame.setlocal(3, value);
        frame.setline(157);
        value = frame.getlocal(1).__getattr__("currentKit");
        frame.setlocal(4, value);
        frame.setline(158);
        value = frame.getlocal(1).__getattr__("findKit").__call__(ts, frame.getlocal(4));
        frame.setlocal(5, value);

        // Removes every entry of the kit from the roster, one at a time. Each pass subtracts the
        // entry found and searches again, so the loop ends only once findKit returns a falsy
        // value.
        while(true) {
            frame.setline(159);
            if (!frame.getlocal(5).__nonzero__()) {
                frame.setline(162);
                // The rate is applied only after all entries are removed, with the discount itself
                // passed as the third argument.
                frame.getlocal(1).__getattr__("applyRate").__call__(ts, frame.getlocal(0).__getattr__("discountRate"), frame.getlocal(0).__getattr__("campaign"), frame.getlocal(0));
                frame.setline(163);
                // Pure impacts are read before structure impacts, but structure impacts are added
                // to the group first.
                value = frame.getlocal(1).__getattr__("pureImpacts").__call__(ts);
                frame.setlocal(6, value);
                frame.setline(164);
                value = frame.getlocal(1).__getattr__("structureImpacts").__call__(ts);
                frame.setlocal(7, value);
                frame.setline(165);
                value = frame.getlocal(7);
                frame.getlocal(3).__getattr__("addImpacts").__call__(ts, value);
                frame.setline(166);
                value = frame.getlocal(6);
                frame.getlocal(3).__getattr__("addImpacts").__call__(ts, value);
                frame.setline(167);
                value = frame.getlocal(7);
                PyObject iterator = value.__iter__();

                while(true) {
                    frame.setline(167);
                    PyObject impact = iterator.__iternext__();
                    if (impact == null) {
                        frame.setline(169);
                        // Writes the group's string form to standard output before returning it.
                        Py.println(frame.getlocal(3));
                        frame.setline(170);
                        value = frame.getlocal(3);
                        frame.f_lasti = -1;
                        return value;
                    }

                    frame.setlocal(8, impact);
                    frame.setline(168);
                    // For each structure impact, the check position is looked up by the impact
                    // object's positionNumber and split with the impact's branchDetails; the check
                    // is therefore changed as a side effect.
                    frame.getlocal(2).__getattr__("branchPosition").__call__(ts, frame.getlocal(2).__getattr__("getPositionByNumber").__call__(ts, frame.getlocal(8).__getattr__("impactObject").__getattr__("positionNumber")), frame.getlocal(8).__getattr__("branchDetails"));
                }
            }

            frame.setline(160);
            // Each found entry is subtracted before the next search, which is what moves the loop
            // forward.
            frame.getlocal(1).__getattr__("subtractKitEntry").__call__(ts, frame.getlocal(5));
            frame.setline(161);
            PyObject entry = frame.getlocal(1).__getattr__("findKit").__call__(ts, frame.getlocal(4));
            frame.setlocal(5, entry);
        }
    }

    /**
     * Locals are obj (1), icheck (2), discountContext (3), check (4), impactGroup (5) and impact
     * (6). obj has to be a CheckObject, a PositionObject or a Roster; otherwise impactGroup is
     * never bound and the final read raises. Each matching branch assigns impactGroup afresh, so a
     * later branch would replace an earlier group.
     */
    public PyObject getImpact$10(PyFrame frame, ThreadState ts) {
        frame.setline(182);
        PyObject docString = getImpactDoc;
        frame.setline(183);
        PyObject check = frame.getglobal("CheckWrapper").__call__(ts);
        frame.setlocal(4, check);
        frame.setline(184);
        // From here on, icheck is used under the name check, both for the rate computation and for
        // getKitImpact2.
        check = frame.getlocal(2);
        frame.setlocal(4, check);
        frame.setline(186);
        // A whole-check impact takes its base amount from the sumb key of the check data and cards
        // from discountContext.
        PyObject value = frame.getglobal("isinstance").__call__(ts, frame.getlocal(1), frame.getglobal("CheckObject"));
        if (value.__nonzero__()) {
            frame.setline(187);
            value = frame.getglobal("ImpactGroup").__call__(ts);
            frame.setlocal(5, value);
            frame.setline(188);
            value = frame.getglobal("Impact").__call__(ts);
            frame.setlocal(6, value);
            frame.setline(189);
            value = frame.getlocal(0).__getattr__("campaign");
            frame.getlocal(6).__setattr__("campaign", value);
            frame.setline(190);
            value = frame.getlocal(0);
            frame.getlocal(6).__setattr__("discount", value);
            frame.setline(191);
            value = frame.getlocal(1);
            frame.getlocal(6).__setattr__("innerObject", value);
            frame.setline(192);
            value = frame.getglobal("ImpactObjectCheck").__call__(ts);
            frame.getlocal(6).__setattr__("impactObject", value);
            frame.setline(194);
            // getAbsoluteValue receives the base amount and the check; the result is stored on the
            // impact as absoluteValue.
            value = frame.getlocal(0).__getattr__("discountRate").__getattr__("getAbsoluteValue").__call__(ts, frame.getlocal(1).__getattr__("data").__getitem__(sumbKey), frame.getlocal(4));
            frame.getlocal(6).__setattr__("absoluteValue", value);
            frame.setline(195);
            // discountContext must have a cards attribute; both the check and position branches
            // read it.
            value = frame.getlocal(3).__getattr__("cards");
            frame.getlocal(6).__setattr__("cards", value);
            frame.setline(196);
            frame.getlocal(5).__getattr__("addImpact").__call__(ts, frame.getlocal(6));
        }

        frame.setline(198);
        // A position impact names its target by posnum and code, carries cquant as qty and takes
        // its base amount from sumn.
        value = frame.getglobal("isinstance").__call__(ts, frame.getlocal(1), frame.getglobal("PositionObject"));
        if (value.__nonzero__()) {
            frame.setline(199);
            value = frame.getglobal("ImpactGroup").__call__(ts);
            frame.setlocal(5, value);
            frame.setline(200);
            value = frame.getglobal("Impact").__call__(ts);
            frame.setlocal(6, value);
            frame.setline(201);
            value = frame.getlocal(0).__getattr__("campaign");
            frame.getlocal(6).__setattr__("campaign", value);
            frame.setline(202);
            value = frame.getlocal(0);
            frame.getlocal(6).__setattr__("discount", value);
            frame.setline(203);
            value = frame.getlocal(1);
            frame.getlocal(6).__setattr__("innerObject", value);
            frame.setline(204);
            value = frame.getglobal("ImpactObjectPosition");
            // Passed as keyword arguments, so the order inside args must match the keyword names
            // positionNumber and code.
            PyObject[] args = new PyObject[]{frame.getlocal(1).__getattr__("data").__getitem__(posnumKey), frame.getlocal(1).__getattr__("data").__getitem__(codeKey)};
            String[] keywords = new String[]{"positionNumber", "code"};
            value = value.__call__(ts, args, keywords);
            frame.getlocal(6).__setattr__("impactObject", value);
            frame.setline(205);
            value = frame.getlocal(1).__getattr__("data").__getitem__(cquantKey);
            frame.getlocal(6).__setattr__("qty", value);
            frame.setline(207);
            value = frame.getlocal(0).__getattr__("discountRate").__getattr__("getAbsoluteValue").__call__(ts, frame.getlocal(1).__getattr__("data").__getitem__(sumnKey), frame.getlocal(4));
            frame.getlocal(6).__setattr__("absoluteValue", value);
            frame.setline(208);
            value = frame.getlocal(3).__getattr__("cards");
            frame.getlocal(6).__setattr__("cards", value);
            frame.setline(209);
            frame.getlocal(5).__getattr__("addImpact").__call__(ts, frame.getlocal(6));
        }

        frame.setline(211);
        // For a roster the whole group comes from getKitImpact2, which also changes the roster and
        // the check.
        value = frame.getglobal("isinstance").__call__(ts, frame.getlocal(1), frame.getglobal("Roster"));
        if (value.__nonzero__()) {
            frame.setline(212);
            value = frame.getlocal(0).__getattr__("getKitImpact2").__call__(ts, frame.getlocal(1), frame.getlocal(4));
            frame.setlocal(5, value);
        }

        frame.setline(214);
        // Returns a single ImpactGroup: one impact for a check or position, and possibly many for
        // a roster.
        value = frame.getlocal(5);
        frame.f_lasti = -1;
        return value;
    }

    /**
     * Fills every static constant and builds one PyCode per body. Each code records its argument
     * count, local names and the dispatch index used by call_function. The filename given here
     * becomes the code file name shown in tracebacks.
     */
    public discount$py(String filename) {
        // Assigned before the codes are built, because each Py.newCode call receives self as the
        // table to call back into.
        self = this;
        codeKey = PyString.fromInterned("code");
        partOfDisKitKey = PyString.fromInterned("partOfDisKit");
        goodsNotFoundMessage = PyString.fromInterned("Couldn't find goods with code %s in check");
        loggerName = PyString.fromInterned("Discount");
        getImpactDoc = PyString.fromInterned("\n        Get impacts \n        \n        obj - current Object\n        check - CheckWrapper\n        \n        Returns one  ImpactGroup \n\n        \n        ");
        clientTextAttr = PyString.fromInterned("clientText");
        cashTextAttr = PyString.fromInterned("cashText");
        reportsAttr = PyString.fromInterned("reports");
        logMessage = PyString.fromInterned("inject position number %s");
        discountMarksAttr = PyString.fromInterned("discountMarks");
        minPriceIgnoredAttr = PyString.fromInterned("minPriceIgnored");
        bcodeKey = PyString.fromInterned("bcode");
        initDoc = PyString.fromInterned("\n        campaign - parent DicountCampaign\n        objects[] - list of Object\n        conditions[] - list of Condition\n        discountRate - DiscountRate\n        counters - List of Counter\n        coupons - List of Coupon\n        gifts - List of Gifts\n        reports - List of cashe's reports\n        discountMarks - List of discountMarks\n        ");
        countersAttr = PyString.fromInterned("counters");
        getKitImpact2Doc = PyString.fromInterned("\n        kit - Kit\n        check - checkWrapper\n        ");
        sumnKey = PyString.fromInterned("sumn");
        isConditionsTrueDoc = PyString.fromInterned("\n        Check all conditions.\n        \n        obj - current Object\n        check - Check\n        \n        Returns true if all conditions true,otherwise false.\n        \n        ");
        clientDisplayTextAttr = PyString.fromInterned("clientDisplayText");
        giftsAttr = PyString.fromInterned("gifts");
        classDoc = PyString.fromInterned("\n    Discount\n    \n    ");
        showCashTextAttr = PyString.fromInterned("showCashTextToConsultant");
        priceKey = PyString.fromInterned("price");
        posnumKey = PyString.fromInterned("posnum");
        moduleDoc = PyString.fromInterned("\nCreated on 30.06.2010\n\n@author: jdoe\n");
        sumbKey = PyString.fromInterned("sumb");
        cquantKey = PyString.fromInterned("cquant");
        sourcePath = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/discount.py");
        zero = Py.newInteger(0);
        injectPositionDoc = PyString.fromInterned("\n        Create new position and inject it to check\n        ");
        emptyString = PyString.fromInterned("");
        isValidObjectDoc = PyString.fromInterned("\n        Validate  checkObj with inner objects. \n               \n        checkObj- Object for validate\n        \n        Returns true if one of inner objects equal  checkObj,otherwise false.\n        \n        ");
        couponsAttr = PyString.fromInterned("coupons");
        moduleCode = Py.newCode(0, new String[0], filename, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
        classCode = Py.newCode(0, new String[0], filename, "Discount", 20, false, false, self, 1, null, null, 0, 4096);
        // The twelve local names must stay in the same order as the locals __init__$2 reads by
        // number; the same holds for every code below and its Java body.
        initCode = Py.newCode(12, new String[]{"self", "campaign", "objects", "conditions", "discountRate", "id", "name", "coupons", "counters", "gifts", "reports", "discountMarks"}, filename, "__init__", 25, false, false, self, 2, null, null, 0, 4097);
        convertCode = Py.newCode(1, new String[]{"self", "discountMarks"}, filename, "convert", 61, false, false, self, 3, null, null, 0, 4097);
        isValidObjectCode = Py.newCode(2, new String[]{"self", "checkObj", "obj", "res"}, filename, "isValidObject", 84, false, false, self, 4, null, null, 0, 4097);
        isConditionsTrueCode = Py.newCode(4, new String[]{"self", "obj", "check", "discountContext", "condit", "condition"}, filename, "isConditionsTrue", 112, false, false, self, 5, null, null, 0, 4097);
        injectPositionCode = Py.newCode(6, new String[]{"self", "check", "qty", "currentNumber", "data", "partOfDisKit", "position"}, filename, "injectPosition", 130, false, false, self, 6, null, null, 0, 4097);
        // getGoods lists code as a cell variable, and the lambda's code lists it as a free
        // variable; this pair is how f$8 reads the value that to_cell placed in cell 0.
        getGoodsCode = Py.newCode(4, new String[]{"self", "obj", "check", "code", "res", "goods"}, filename, "getGoods", 144, false, false, self, 7, new String[]{"code"}, null, 0, 4097);
        goodsFilterCode = Py.newCode(1, new String[]{"obj"}, filename, "<lambda>", 145, false, false, self, 8, null, new String[]{"code"}, 0, 4097);
        getKitImpact2Code = Py.newCode(3, new String[]{"self", "roster", "check", "impactGroup", "kit", "entry", "pureImpacts", "structureImpacts", "impact"}, filename, "getKitImpact2", 151, false, false, self, 9, null, null, 0, 4097);
        getImpactCode = Py.newCode(4, new String[]{"self", "obj", "icheck", "discountContext", "check", "impactGroup", "impact"}, filename, "getImpact", 172, false, false, self, 10, null, null, 0, 4097);
    }

    /**
     * Returns the module code that defines the Discount class when it runs.
     */
    public PyCode getMain() {
        return moduleCode;
    }

    /**
     * Runs the module as a script through a simple bootstrap around its main code.
     */
    public static void main(String[] args) throws Exception {
        Py.runMain(CodeLoader.createSimpleBootstrap(new discount$py("sybenix/discount$py").getMain()), args);
    }

    /**
     * Lets the runtime create this table by reflection, through the constructor that takes a
     * filename.
     */
    public static CodeBootstrap getCodeBootstrap() {
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(discount$py.class);
    }

    /**
     * Maps each code index, set in the constructor, to its Java body. Index 8 is the filter lambda
     * used by getGoods.
     */
    public PyObject call_function(int index, PyFrame frame, ThreadState ts) {
        switch (index){
            case 0:
                return this.f$0(frame, ts);
            case 1:
                return this.Discount$1(frame, ts);
            case 2:
                return this.__init__$2(frame, ts);
            case 3:
                return this.convert$3(frame, ts);
            case 4:
                return this.isValidObject$4(frame, ts);
            case 5:
                return this.isConditionsTrue$5(frame, ts);
            case 6:
                return this.injectPosition$6(frame, ts);
            case 7:
                return this.getGoods$7(frame, ts);
            case 8:
                return this.f$8(frame, ts);
            case 9:
                return this.getKitImpact2$9(frame, ts);
            case 10:
                return this.getImpact$10(frame, ts);
            // An index with no body returns null instead of raising.
            default:
                return null;
        }
    }
}

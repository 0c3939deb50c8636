/*
 * Builds two Python classes for the Jython runtime: DiscountCampaignGroup, which holds campaigns
 * and child groups, and DiscountCampaign, which holds one campaign's dates, times, flags and
 * discounts. The module body imports logging and the datetime names, creates a logger, then runs
 * each class body, which attaches __init__, convert and __repr__, plus isActive and isValidDate
 * for campaigns. The constructor must run before any body, because it fills every static string
 * and code object those bodies read; call_function maps each code object's index back to its Java
 * method. Both convert methods fill in an attribute only when it is missing and return the
 * instance.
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
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyRunnableBootstrap;
import org.python.core.PyString;
import org.python.core.PyTuple;
import org.python.core.ThreadState;
import org.python.core.imp;

@APIVersion(32) @MTime(1749642840000L)
public class campaign$py extends PyFunctionTable implements PyRunnable {
    static campaign$py self;
    /**
     * Name passed to logging.getLogger by the module body; the resulting logger is bound to the
     * module-level name log.
     */
    static PyString LOGGER_NAME;
    static PyString GROUP_REPR_FORMAT;
    static PyString CAMPAIGN_REPR_FORMAT;
    /**
     * This and the other *_DOC strings are docstrings attached to the module, classes and
     * functions; the Java methods never read them for logic.
     */
    static PyString IS_VALID_DATE_DOC;
    static PyString CAMPAIGN_DOC;
    static PyString QUALIFIERS_ATTR;
    static PyString FILENAME;
    static PyString GROUP_INIT_DOC;
    static PyString GROUP_DOC;
    static PyString MODULE_DOC;
    /**
     * VERSION_ATTR and DEFAULT_VERSION are read only by the group's convert, to name and fill the
     * version attribute.
     */
    static PyString VERSION_ATTR;
    static PyString DEFAULT_VERSION;
    static PyString CAMPAIGN_INIT_DOC;
    /**
     * One code object per Java method below; each carries the index call_function switches on.
     */
    static PyCode f$0;
    static PyCode DiscountCampaignGroup$1;
    static PyCode __init__$2;
    static PyCode convert$3;
    static PyCode __repr__$4;
    static PyCode DiscountCampaign$5;
    static PyCode __init__$6;
    static PyCode convert$7;
    static PyCode isActive$8;
    static PyCode isValidDate$9;
    static PyCode __repr__$10;

    public PyObject f$0(PyFrame frame, ThreadState state) {
        frame.setglobal("__doc__", MODULE_DOC);
        frame.setline(6);
        frame.setline(9);
        // These imports bind module-level names; isValidDate later looks up date as a global, so
        // this import must have run before any campaign is validated.
        frame.setlocal("logging", imp.importOne("logging", frame, -1));
        frame.setline(10);
        String[] names = new String[]{"date", "datetime", "time"};
        PyObject[] imported = imp.importFrom("datetime", names, frame, -1);
        frame.setlocal("date", imported[0]);
        frame.setlocal("datetime", imported[1]);
        frame.setlocal("time", imported[2]);
        frame.setline(13);
        frame.setlocal("log", frame.getname("logging").__getattr__("getLogger").__call__(state, LOGGER_NAME));
        frame.setline(15);
        PyObject[] groupBases = new PyObject[]{frame.getname("object")};
        frame.setlocal("DiscountCampaignGroup", Py.makeClass("DiscountCampaignGroup", groupBases, DiscountCampaignGroup$1));
        // Clears the temporary bases array once the class exists, dropping its references.
        Arrays.fill(groupBases, null);
        frame.setline(46);
        PyObject[] campaignBases = new PyObject[]{frame.getname("object")};
        frame.setlocal("DiscountCampaign", Py.makeClass("DiscountCampaign", campaignBases, DiscountCampaign$5));
        Arrays.fill(campaignBases, null);
        frame.f_lasti = -1;
        return Py.None;
    }

    public PyObject DiscountCampaignGroup$1(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", GROUP_DOC);
        frame.setline(19);
        frame.setline(20);
        // Six None defaults cover all six parameters after self, so every argument is optional and
        // DiscountCampaignGroup() is a valid call.
        PyObject[] defaults = new PyObject[]{frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None")};
        PyFunction function = new PyFunction(frame.f_globals, defaults, __init__$2, GROUP_INIT_DOC);
        frame.setlocal("__init__", function);
        frame.setline(37);
        PyObject[] noDefaults = Py.EmptyObjects;
        // convert and __repr__ take only self, hence the empty defaults.
        function = new PyFunction(frame.f_globals, noDefaults, convert$3, (PyObject)null);
        frame.setlocal("convert", function);
        frame.setline(43);
        noDefaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, noDefaults, __repr__$4, (PyObject)null);
        frame.setlocal("__repr__", function);
        return frame.getf_locals();
    }

    public PyObject __init__$2(PyFrame frame, ThreadState state) {
        frame.setline(26);

        frame.setline(27);
        // Slot order is self, interactionType, childGroups, discountCampaigns, id, name,
        // parentGroup, as listed in the constructor's varnames; name comes from slot 5 and id from
        // slot 4 even though they are assigned in the other order.
        PyObject value = frame.getlocal(1);
        frame.getlocal(0).__setattr__("interactionType", value);
        value = null;

        frame.setline(28);
        value = frame.getlocal(2);
        frame.getlocal(0).__setattr__("childGroups", value);
        value = null;

        frame.setline(29);
        // The test uses == against None, so an omitted childGroups is replaced by a fresh empty
        // list for each instance; a list passed in is stored as that same list object, not a copy.
        PyObject noChildGroups = frame.getlocal(0).__getattr__("childGroups")._eq(frame.getglobal("None"));
        if (noChildGroups.__nonzero__()) {
            frame.setline(30);
            PyObject[] items = Py.EmptyObjects;
            PyList list = new PyList(items);
            Arrays.fill(items, null);
            frame.getlocal(0).__setattr__("childGroups", list);
        }

        frame.setline(31);
        // discountCampaigns gets no such replacement and stays None when omitted.
        value = frame.getlocal(3);
        frame.getlocal(0).__setattr__("discountCampaigns", value);
        value = null;

        frame.setline(32);
        value = frame.getlocal(5);
        frame.getlocal(0).__setattr__("name", value);
        value = null;

        frame.setline(33);
        value = frame.getlocal(4);
        frame.getlocal(0).__setattr__("id", value);
        value = null;

        frame.setline(34);
        value = frame.getlocal(6);
        frame.getlocal(0).__setattr__("parentGroup", value);
        value = null;

        frame.setline(35);
        // priority is set to None whatever was passed; nothing in this class sets it afterwards.
        value = frame.getglobal("None");
        frame.getlocal(0).__setattr__("priority", value);
        value = null;
        frame.f_lasti = -1;
        return Py.None;
    }

    public PyObject convert$3(PyFrame frame, ThreadState state) {
        frame.setline(38);
        // Sets version to the string 2.0 only when the instance has no version attribute at all;
        // an existing value, even None, is kept. __init__ never sets version, so on a fresh group
        // this always adds it.
        if (frame.getglobal("hasattr").__call__(state, frame.getlocal(0), VERSION_ATTR).__not__().__nonzero__()) {
            frame.setline(39);
            PyString version = DEFAULT_VERSION;
            frame.getlocal(0).__setattr__("version", version);
            version = null;
        }

        frame.setline(41);
        // Returning self lets the call be chained or used as an expression.
        PyObject result = frame.getlocal(0);
        frame.f_lasti = -1;
        return result;
    }

    public PyObject __repr__$4(PyFrame frame, ThreadState state) {
        frame.setline(44);
        PyObject format = GROUP_REPR_FORMAT;
        // Arguments fill the five %s slots in order. With id 5, name 'A', interactionType 'ALL'
        // and empty lists the result is <DiscountCampaignGroup(5, ''A'','ALL','[]', '[]')>,
        // because repr adds its own quotes inside the literal ones.
        PyObject[] args = new PyObject[]{frame.getlocal(0).__getattr__("id"), frame.getglobal("repr").__call__(state, frame.getlocal(0).__getattr__("name")), frame.getlocal(0).__getattr__("interactionType"), frame.getlocal(0).__getattr__("discountCampaigns"), frame.getlocal(0).__getattr__("childGroups")};
        PyTuple tuple = new PyTuple(args);
        Arrays.fill(args, null);
        // Python's % with a tuple raises TypeError when the item count differs from the
        // placeholders, so the args array and the format string must change together.
        PyObject result = format._mod(tuple);
        frame.f_lasti = -1;
        return result;
    }

    public PyObject DiscountCampaign$5(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", CAMPAIGN_DOC);
        frame.setline(50);
        frame.setline(51);
        // Twelve defaults match the twelve parameters after self, so all of them are optional; the
        // eighth, True, is the default for active, and the rest are None.
        PyObject[] defaults = new PyObject[]{frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("True"), frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None")};
        PyFunction function = new PyFunction(frame.f_globals, defaults, __init__$6, CAMPAIGN_INIT_DOC);
        frame.setlocal("__init__", function);
        frame.setline(75);
        PyObject[] noDefaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, noDefaults, convert$7, (PyObject)null);
        frame.setlocal("convert", function);
        frame.setline(81);
        noDefaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, noDefaults, isActive$8, (PyObject)null);
        frame.setlocal("isActive", function);
        frame.setline(84);
        noDefaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, noDefaults, isValidDate$9, IS_VALID_DATE_DOC);
        frame.setlocal("isValidDate", function);
        frame.setline(91);
        noDefaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, noDefaults, __repr__$10, (PyObject)null);
        frame.setlocal("__repr__", function);
        return frame.getf_locals();
    }

    public PyObject __init__$6(PyFrame frame, ThreadState state) {
        frame.setline(60);

        frame.setline(61);
        // Slots follow the varnames order parentGroup, interactionType, name, beginDate, endDate,
        // discounts, id, active, beginTime, endTime, daysOfWeek, manualActivate; attributes are
        // assigned in a different order, but each one reads its own slot.
        PyObject value = frame.getlocal(1);
        frame.getlocal(0).__setattr__("parentGroup", value);
        value = null;

        frame.setline(62);
        value = frame.getlocal(3);
        frame.getlocal(0).__setattr__("name", value);
        value = null;

        frame.setline(63);
        value = frame.getlocal(4);
        frame.getlocal(0).__setattr__("beginDate", value);
        value = null;

        frame.setline(64);
        value = frame.getlocal(5);
        frame.getlocal(0).__setattr__("endDate", value);
        value = null;

        frame.setline(65);
        value = frame.getlocal(6);
        frame.getlocal(0).__setattr__("discounts", value);
        value = null;

        frame.setline(66);
        value = frame.getlocal(2);
        frame.getlocal(0).__setattr__("interactionType", value);
        value = null;

        frame.setline(67);
        value = frame.getlocal(7);
        frame.getlocal(0).__setattr__("id", value);
        value = null;

        frame.setline(68);
        // active keeps whatever was passed, True by default, and is exactly what isActive returns.
        value = frame.getlocal(8);
        frame.getlocal(0).__setattr__("active", value);
        value = null;

        frame.setline(69);
        value = frame.getlocal(9);
        // beginTime, endTime, daysOfWeek and manualActivate are only stored; no method here reads
        // them, and isValidDate checks dates alone.
        frame.getlocal(0).__setattr__("beginTime", value);
        value = null;

        frame.setline(70);
        value = frame.getlocal(10);
        frame.getlocal(0).__setattr__("endTime", value);
        value = null;

        frame.setline(71);
        value = frame.getlocal(12);
        frame.getlocal(0).__setattr__("manualActivate", value);
        value = null;

        frame.setline(72);
        value = frame.getlocal(11);
        frame.getlocal(0).__setattr__("daysOfWeek", value);
        value = null;

        frame.setline(73);
        // priority starts as None for every campaign regardless of the arguments.
        value = frame.getglobal("None");
        frame.getlocal(0).__setattr__("priority", value);
        value = null;
        frame.f_lasti = -1;
        return Py.None;
    }

    public PyObject convert$7(PyFrame frame, ThreadState state) {
        frame.setline(76);
        // Adds qualifiers as None only when the attribute is absent, leaving any value already
        // set; unlike the group's convert, it does not touch version. It returns self.
        if (frame.getglobal("hasattr").__call__(state, frame.getlocal(0), QUALIFIERS_ATTR).__not__().__nonzero__()) {
            frame.setline(77);
            PyObject value = frame.getglobal("None");
            frame.getlocal(0).__setattr__("qualifiers", value);
            value = null;
        }

        frame.setline(79);
        PyObject result = frame.getlocal(0);
        frame.f_lasti = -1;
        return result;
    }

    public PyObject isActive$8(PyFrame frame, ThreadState state) {
        frame.setline(82);
        // Returns the stored active value as is, so a non-boolean passed to __init__ comes back
        // unchanged.
        PyObject result = frame.getlocal(0).__getattr__("active");
        frame.f_lasti = -1;
        return result;
    }

    public PyObject isValidDate$9(PyFrame frame, ThreadState state) {
        frame.setline(88);

        frame.setline(89);
        // date.today() gives the current calendar date with no time of day, and it is held in
        // local slot 1, named now.
        frame.setlocal(1, frame.getglobal("date").__getattr__("today").__call__(state));

        // (beginDate is None or now >= beginDate) and (endDate is None or now <= endDate)
        frame.setline(90);
        // Each side follows Python or/and: a None bound passes, otherwise the comparison result is
        // kept. If the begin side is false, that false value is returned without reading endDate.
        PyObject result = frame.getlocal(0).__getattr__("beginDate")._eq(frame.getglobal("None"));
        if (!result.__nonzero__()) {
            result = frame.getlocal(1)._ge(frame.getlocal(0).__getattr__("beginDate"));
        }

        if (result.__nonzero__()) {
            result = frame.getlocal(0).__getattr__("endDate")._eq(frame.getglobal("None"));
            if (!result.__nonzero__()) {
                // Both bounds are inclusive: a campaign whose endDate equals today still counts as
                // valid, and one whose beginDate is tomorrow returns False from the first
                // comparison.
                result = frame.getlocal(1)._le(frame.getlocal(0).__getattr__("endDate"));
            }
        }

        frame.f_lasti = -1;
        return result;
    }

    public PyObject __repr__$10(PyFrame frame, ThreadState state) {
        frame.setline(92);
        PyObject format = CAMPAIGN_REPR_FORMAT;
        // Fills four slots with id, repr(name), beginDate and endDate; with id 7, name 'B' and no
        // dates the result is <DicountCampaign(7, ''B'','None', 'None')>.
        PyObject[] args = new PyObject[]{frame.getlocal(0).__getattr__("id"), frame.getglobal("repr").__call__(state, frame.getlocal(0).__getattr__("name")), frame.getlocal(0).__getattr__("beginDate"), frame.getlocal(0).__getattr__("endDate")};
        PyTuple tuple = new PyTuple(args);
        Arrays.fill(args, null);
        PyObject result = format._mod(tuple);
        frame.f_lasti = -1;
        return result;
    }

    public campaign$py(String filename) {
        // Every static the bodies read is assigned here, so the Java methods see null fields if
        // called before an instance exists; a second instance overwrites them all.
        self = this;
        LOGGER_NAME = PyString.fromInterned("Campaign");
        GROUP_REPR_FORMAT = PyString.fromInterned("<DiscountCampaignGroup(%s, '%s','%s','%s', '%s')>");
        CAMPAIGN_REPR_FORMAT = PyString.fromInterned("<DicountCampaign(%s, '%s','%s', '%s')>");
        IS_VALID_DATE_DOC = PyString.fromInterned("\n        Validate current date\n        return true if current data in range \n        ");
        CAMPAIGN_DOC = PyString.fromInterned("\n    Discount campaign\n    \n    ");
        QUALIFIERS_ATTR = PyString.fromInterned("qualifiers");
        FILENAME = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/campaign.py");
        GROUP_INIT_DOC = PyString.fromInterned("\n        interactionType - type of interaction . InteractionType (ALL, FIRST, LAST, MAX, MIN)\n        childGroups[] - list of child DiscountCampaignGroup\n        discountCampaigns[] - list of DiscountCampaign\n        version - version of the discount system\n        ");
        GROUP_DOC = PyString.fromInterned("\n    Group of campaign\n    \n    ");
        MODULE_DOC = PyString.fromInterned("\nCreated on 15.06.2010\n\n@author: asmith\n");
        VERSION_ATTR = PyString.fromInterned("version");
        DEFAULT_VERSION = PyString.fromInterned("2.0");
        CAMPAIGN_INIT_DOC = PyString.fromInterned("\n        parentGroup - parent group. DiscountCampaignGroup\n        interactionType - type of interaction. InteractionType (ALL, FIRST, LAST, MAX, MIN)\n        name - name\n        beginDate - begin date\n        endDate - end date\n        discounts[] - list of Discount\n        \n        ");
        f$0 = Py.newCode(0, new String[0], filename, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
        DiscountCampaignGroup$1 = Py.newCode(0, new String[0], filename, "DiscountCampaignGroup", 15, false, false, self, 1, null, null, 0, 4096);
        // These parameter names fix the local slot numbers that getlocal uses in __init__$2, so
        // reordering them would send arguments to different attributes.
        String[] varnames = new String[]{"self", "interactionType", "childGroups", "discountCampaigns", "id", "name", "parentGroup"};
        __init__$2 = Py.newCode(7, varnames, filename, "__init__", 20, false, false, self, 2, null, null, 0, 4097);
        varnames = new String[]{"self"};
        convert$3 = Py.newCode(1, varnames, filename, "convert", 37, false, false, self, 3, null, null, 0, 4097);
        varnames = new String[]{"self"};
        __repr__$4 = Py.newCode(1, varnames, filename, "__repr__", 43, false, false, self, 4, null, null, 0, 4097);
        DiscountCampaign$5 = Py.newCode(0, new String[0], filename, "DiscountCampaign", 46, false, false, self, 5, null, null, 0, 4096);
        // The same holds for __init__$6: the position of each name here is the slot its argument
        // arrives in.
        varnames = new String[]{"self", "parentGroup", "interactionType", "name", "beginDate", "endDate", "discounts", "id", "active", "beginTime", "endTime", "daysOfWeek", "manualActivate"};
        __init__$6 = Py.newCode(13, varnames, filename, "__init__", 51, false, false, self, 6, null, null, 0, 4097);
        varnames = new String[]{"self"};
        convert$7 = Py.newCode(1, varnames, filename, "convert", 75, false, false, self, 7, null, null, 0, 4097);
        varnames = new String[]{"self"};
        isActive$8 = Py.newCode(1, varnames, filename, "isActive", 81, false, false, self, 8, null, null, 0, 4097);
        // An argument count of 1 with two names makes self the sole parameter and now an extra
        // local slot used by isValidDate.
        varnames = new String[]{"self", "now"};
        isValidDate$9 = Py.newCode(1, varnames, filename, "isValidDate", 84, false, false, self, 9, null, null, 0, 4097);
        varnames = new String[]{"self"};
        __repr__$10 = Py.newCode(1, varnames, filename, "__repr__", 91, false, false, self, 10, null, null, 0, 4097);
    }

    public PyObject call_function(int index, PyFrame frame, ThreadState state) {
        // Indexes 0 to 10 match those given to Py.newCode in the constructor; any other index
        // returns null.
        switch(index){
        case 0:
            return f$0(frame, state);
        case 1:
            return DiscountCampaignGroup$1(frame, state);
        case 2:
            return __init__$2(frame, state);
        case 3:
            return convert$3(frame, state);
        case 4:
            return __repr__$4(frame, state);
        case 5:
            return DiscountCampaign$5(frame, state);
        case 6:
            return __init__$6(frame, state);
        case 7:
            return convert$7(frame, state);
        case 8:
            return isActive$8(frame, state);
        case 9:
            return isValidDate$9(frame, state);
        case 10:
            return __repr__$10(frame, state);
        default:
            return null;
        }
    }

    public PyCode getMain() {
        return f$0;
    }

    public static void main(String[] args) throws Exception {
        // Running as a script builds a fresh table and executes only the module body, which
        // defines both classes but creates no instances.
        Py.runMain(CodeLoader.createSimpleBootstrap(new campaign$py("sybenix/campaign$py").getMain()), args);
    }

    public static CodeBootstrap getCodeBootstrap() {
        // Hands the runtime a bootstrap that builds this table by reflection through its String
        // constructor.
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(campaign$py.class);
    }
}

/*
 * Defines a Jython module with two Python classes: an enumeration, DiscountSystemType, whose
 * members are DISCOUNT, BONUS and BONUSPAY, and a holder class, DiscountSystem, for a root
 * campaign group and a type. The constructor makes one code object per body, and call_function
 * routes each index to its Java method. The module body f$0 imports enum and
 * DiscountCampaignGroup, then builds DiscountSystemType before DiscountSystem. That order is
 * required, because the DiscountSystem class body reads DiscountSystemType.DISCOUNT as a default
 * value.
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
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyRunnableBootstrap;
import org.python.core.PyString;
import org.python.core.ThreadState;
import org.python.core.imp;

@APIVersion(32)
@MTime(1749642840000L)
public class discountsystem$py extends PyFunctionTable implements PyRunnable {
    /**
     * Static state overwritten by each construction; the current instance serves as the function
     * table for all five code objects.
     */
    static discountsystem$py self;
    static PyString sourcePath;
    static PyString moduleDoc;
    static PyCode f$0;
    static PyCode DiscountSystemType$1;
    static PyCode DiscountSystem$2;
    static PyCode __init__$3;
    static PyCode convert$4;

    public discountsystem$py(String fileName) {
        self = this;
        sourcePath = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/discountsystem.py");
        moduleDoc = PyString.fromInterned("");
        // Each code object's index, from 0 to 4, must agree with a case in call_function.
        f$0 = Py.newCode(0, new String[0], fileName, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
        DiscountSystemType$1 = Py.newCode(0, new String[0], fileName, "DiscountSystemType", 10, false, false, self, 1, null, null, 0, 4096);
        DiscountSystem$2 = Py.newCode(0, new String[0], fileName, "DiscountSystem", 15, false, false, self, 2, null, null, 0, 4096);
        String[] argNames = new String[]{"self", "rootCampaignGroup", "type"};
        // Three parameters, self first; the two defaults set in DiscountSystem$2 make
        // rootCampaignGroup and type optional.
        __init__$3 = Py.newCode(3, argNames, fileName, "__init__", 18, false, false, self, 3, null, null, 0, 4097);
        argNames = new String[]{"self"};
        convert$4 = Py.newCode(1, argNames, fileName, "convert", 22, false, false, self, 4, null, null, 0, 4097);
    }

    @Override
    public PyCode getMain() {
        return f$0;
    }

    public static void main(String[] args) throws Exception {
        Py.runMain(CodeLoader.createSimpleBootstrap(new discountsystem$py("sybenix/discountsystem$py").getMain()), args);
    }

    /**
     * Supplies the runtime with a reflective bootstrap that uses the filename constructor.
     */
    public static CodeBootstrap getCodeBootstrap() {
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(discountsystem$py.class);
    }

    @Override
    public PyObject call_function(int what, PyFrame f, ThreadState state) {
        switch (what) {
            case 0:
                return f$0(f, state);
            case 1:
                return DiscountSystemType$1(f, state);
            case 2:
                return DiscountSystem$2(f, state);
            case 3:
                return __init__$3(f, state);
            case 4:
                return convert$4(f, state);
        }
        return null;
    }

    public PyObject f$0(PyFrame frame, ThreadState state) {
        frame.setglobal("__doc__", moduleDoc);
        frame.setline(5);
        PyObject docString = moduleDoc;
        frame.setline(7);
        PyObject value = imp.importOne("enum", frame, -1);
        frame.setlocal("enum", value);
        value = null;
        frame.setline(8);
        String[] names = new String[]{"DiscountCampaignGroup"};
        PyObject[] imported = imp.importFrom("campaign", names, frame, -1);
        value = imported[0];
        frame.setlocal("DiscountCampaignGroup", value);
        value = null;
        frame.setline(10);
        // DiscountSystemType derives from enum.Enum, looked up on the enum module bound just
        // above.
        PyObject[] bases = new PyObject[]{frame.getname("enum").__getattr__("Enum")};
        value = Py.makeClass("DiscountSystemType", bases, DiscountSystemType$1);
        frame.setlocal("DiscountSystemType", value);
        value = null;
        Arrays.fill(bases, null);
        // Must follow the creation of DiscountSystemType, whose DISCOUNT member the DiscountSystem
        // class body reads.
        frame.setline(15);
        bases = new PyObject[]{frame.getname("object")};
        value = Py.makeClass("DiscountSystem", bases, DiscountSystem$2);
        frame.setlocal("DiscountSystem", value);
        value = null;
        Arrays.fill(bases, null);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Enum body: each member is the result of a separate no-argument call to enum.Item, bound in
     * the order DISCOUNT, BONUS, BONUSPAY.
     */
    public PyObject DiscountSystemType$1(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setline(11);
        PyObject item = frame.getname("enum").__getattr__("Item").__call__(state);
        frame.setlocal("DISCOUNT", item);
        item = null;
        frame.setline(12);
        item = frame.getname("enum").__getattr__("Item").__call__(state);
        frame.setlocal("BONUS", item);
        item = null;
        frame.setline(13);
        item = frame.getname("enum").__getattr__("Item").__call__(state);
        frame.setlocal("BONUSPAY", item);
        item = null;
        return frame.getf_locals();
    }

    /**
     * Class body for DiscountSystem: defines a class-level rootCampaignGroup and the two methods,
     * and returns the locals as the class dictionary.
     */
    public PyObject DiscountSystem$2(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setline(16);
        // Creates one DiscountCampaignGroup when the class is built; it is a class attribute that
        // the instances share.
        PyObject value = frame.getname("DiscountCampaignGroup").__call__(state);
        frame.setlocal("rootCampaignGroup", value);
        value = null;
        frame.setline(18);
        // Defaults are evaluated once, here. A call with only self gives rootCampaignGroup None
        // and type DiscountSystemType.DISCOUNT.
        PyObject[] defaults = new PyObject[]{frame.getname("None"), frame.getname("DiscountSystemType").__getattr__("DISCOUNT")};
        value = new PyFunction(frame.f_globals, defaults, __init__$3, (PyObject) null);
        frame.setlocal("__init__", value);
        value = null;
        frame.setline(22);
        defaults = Py.EmptyObjects;
        value = new PyFunction(frame.f_globals, defaults, convert$4, (PyObject) null);
        frame.setlocal("convert", value);
        value = null;
        return frame.getf_locals();
    }

    /**
     * Always sets an instance attribute rootCampaignGroup, so even its default None hides the
     * class-level group on that instance. The class-level group stays reachable only as
     * DiscountSystem.rootCampaignGroup.
     */
    public PyObject __init__$3(PyFrame frame, ThreadState state) {
        frame.setline(19);
        PyObject value = frame.getlocal(1);
        frame.getlocal(0).__setattr__("rootCampaignGroup", value);
        value = null;
        frame.setline(20);
        value = frame.getlocal(2);
        frame.getlocal(0).__setattr__("type", value);
        value = null;
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Returns the instance itself unchanged.
     */
    public PyObject convert$4(PyFrame frame, ThreadState state) {
        frame.setline(23);
        PyObject value = frame.getlocal(0);
        frame.f_lasti = -1;
        return value;
    }
}

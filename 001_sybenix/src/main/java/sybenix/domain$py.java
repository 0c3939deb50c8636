/*
 * Gathers the discount-domain classes from sibling Python modules into one namespace, routing each
 * re-exported class through a helper that sets its __module__. The module body imports each
 * sibling module, defines a small Import class with one method, creates one Import instance, and
 * passes groups of classes through that instance before binding each under its own name here.
 * Jython reaches the three code bodies through call_function, using the function index each PyCode
 * was given in the constructor. The constructor must therefore run before any of them.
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
public class domain$py extends PyFunctionTable implements PyRunnable {
    /**
     * Latest constructed instance; it is the function table handed to all three code objects.
     */
    static domain$py self;
    static PyString IMP_DOC;
    static PyString FILENAME;
    static PyString MODULE_DOC;
    /**
     * Python integer constants used by impMethod for the length test and the first-element lookup.
     */
    static PyInteger ONE;
    static PyInteger ZERO;
    /**
     * Code objects for the module body, the Import class body and its method, built in the
     * constructor.
     */
    static PyCode moduleCode;
    static PyCode importCode;
    static PyCode impCode;

    @Override // org.python.core.PyRunnable
    public PyCode getMain() {
        return moduleCode;
    }

    /**
     * Runs the module body as a top-level script with the given arguments; constructing an
     * instance first fills the static code objects.
     */
    public static void main(String[] args) throws Exception {
        Py.runMain(CodeLoader.createSimpleBootstrap(new domain$py("sybenix/domain$py").getMain()), args);
    }

    /**
     * Lets the runtime create this table by reflection through the String constructor, which is
     * what initialises the static fields.
     */
    public static CodeBootstrap getCodeBootstrap() {
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(domain$py.class);
    }

    @Override // org.python.core.PyFunctionTable
    public PyObject call_function(int index, PyFrame frame, ThreadState state) {
        // The index is the function id passed to Py.newCode in the constructor: 0 for the module
        // body, 1 for the Import class body, 2 for its method; an unknown index yields Java null.
        switch (index) {
            case 0:
                return runModule(frame, state);
            case 1:
                return importClassBody(frame, state);
            case 2:
                return impMethod(frame, state);
            default:
                return null;
        }
    }

    public PyObject runModule(PyFrame frame, ThreadState state) {
        frame.setglobal("__doc__", MODULE_DOC);
        frame.setline(6);
        PyString pyString = MODULE_DOC;
        frame.setline(8);
        // Level -1 allows relative and absolute lookup of each sibling name; each module object is
        // bound under its own name in the module namespace.
        frame.setlocal("campaign", imp.importOne("campaign", frame, -1));
        frame.setlocal("discount", imp.importOne("discount", frame, -1));
        frame.setlocal("discountrate", imp.importOne("discountrate", frame, -1));
        frame.setlocal("objectdiscount", imp.importOne("objectdiscount", frame, -1));
        frame.setlocal("impact", imp.importOne("impact", frame, -1));
        frame.setlocal("discountcondition", imp.importOne("discountcondition", frame, -1));
        frame.setlocal("discountsystem", imp.importOne("discountsystem", frame, -1));
        frame.setlocal("coupon", imp.importOne("coupon", frame, -1));
        frame.setlocal("counter", imp.importOne("counter", frame, -1));
        frame.setlocal("positionMark", imp.importOne("positionMark", frame, -1));
        frame.setline(9);
        // importFrom returns one value per requested name, so index 0 is the kitobject member of
        // sybenix.kitlogic.
        frame.setlocal("kitobject", imp.importFrom("sybenix.kitlogic", new String[]{"kitobject"}, frame, -1)[0]);
        frame.setline(11);
        PyObject[] objArr = new PyObject[1];
        objArr[0] = frame.getname("object");
        // Creates class Import with object as its only base; its body runs through importCode,
        // index 1.
        frame.setlocal("Import", Py.makeClass("Import", objArr, importCode));
        Arrays.fill(objArr, (Object) null);
        frame.setline(24);
        // The single Import instance must exist before the calls below, since each of them fetches
        // it by this name and calls its method through it.
        frame.setlocal("", frame.getname("Import").__call__(state));
        frame.setline(26);
        // Two classes go in, so the method returns a two-element list that unpackSequence with
        // count 2 splits in order; if the count differed from the list length, unpackSequence
        // would raise.
        PyObject[] unpackSequence = Py.unpackSequence(frame.getname("").__getattr__("").__call__(state, frame.getname("discountsystem").__getattr__("DiscountSystem"), frame.getname("discountsystem").__getattr__("DiscountSystemType")), 2);
        frame.setlocal("DiscountSystem", unpackSequence[0]);
        frame.setlocal("DiscountSystemType", unpackSequence[1]);
        frame.setline(27);
        PyObject[] unpackSequence2 = Py.unpackSequence(frame.getname("").__getattr__("").__call__(state, frame.getname("campaign").__getattr__("DiscountCampaignGroup"), frame.getname("campaign").__getattr__("DiscountCampaign")), 2);
        frame.setlocal("DiscountCampaignGroup", unpackSequence2[0]);
        frame.setlocal("DiscountCampaign", unpackSequence2[1]);
        frame.setline(28);
        PyObject[] unpackSequence3 = Py.unpackSequence(frame.getname("").__getattr__("").__call__(state, frame.getname("discountcondition").__getattr__("DiscountCondition"), frame.getname("discountcondition").__getattr__("DiscountCardCondition"), frame.getname("discountcondition").__getattr__("DiscountCouponCondition")), 3);
        frame.setlocal("DiscountCondition", unpackSequence3[0]);
        frame.setlocal("DiscountCardCondition", unpackSequence3[1]);
        frame.setlocal("DiscountCouponCondition", unpackSequence3[2]);
        frame.setline(30);
        // With one class the method returns that class itself rather than a one-element list, so
        // the result is bound directly without unpacking.
        frame.setlocal("Discount", frame.getname("").__getattr__("").__call__(state, frame.getname("discount").__getattr__("Discount")));
        frame.setline(32);
        PyObject[] unpackSequence4 = Py.unpackSequence(frame.getname("").__getattr__("").__call__(state, frame.getname("discountrate").__getattr__("DiscountRate"), frame.getname("discountrate").__getattr__("PercentDiscountRate"), frame.getname("discountrate").__getattr__("IndexDiscountRate")), 3);
        frame.setlocal("DiscountRate", unpackSequence4[0]);
        frame.setlocal("PercentDiscountRate", unpackSequence4[1]);
        frame.setlocal("IndexDiscountRate", unpackSequence4[2]);
        frame.setline(33);
        PyObject[] unpackSequence5 = Py.unpackSequence(frame.getname("").__getattr__("").__call__(state, frame.getname("discountrate").__getattr__("SumDiscountRate"), frame.getname("discountrate").__getattr__("CalculateDiscountRate")), 2);
        frame.setlocal("SumDiscountRate", unpackSequence5[0]);
        frame.setlocal("CalculateDiscountRate", unpackSequence5[1]);
        frame.setline(34);
        frame.setlocal("PriceDiscountRate", frame.getname("").__getattr__("").__call__(state, frame.getname("discountrate").__getattr__("PriceDiscountRate")));
        frame.setline(35);
        PyObject[] unpackSequence6 = Py.unpackSequence(frame.getname("").__getattr__("").__call__(state, frame.getname("discountrate").__getattr__("KitDiscountRate"), frame.getname("discountrate").__getattr__("KitDiscountRateItem")), 2);
        frame.setlocal("KitDiscountRate", unpackSequence6[0]);
        frame.setlocal("KitDiscountRateItem", unpackSequence6[1]);
        frame.setline(37);
        // The six object classes are collected in an array because the array form of __call__
        // takes any number of arguments; the six-element result is then split in the same order.
        PyObject importFunc = frame.getname("").__getattr__("");
        PyObject[] objArr2 = new PyObject[6];
        objArr2[0] = frame.getname("objectdiscount").__getattr__("DiscountObject");
        objArr2[1] = frame.getname("objectdiscount").__getattr__("CheckObject");
        objArr2[2] = frame.getname("objectdiscount").__getattr__("PositionObject");
        objArr2[3] = frame.getname("objectdiscount").__getattr__("PayObject");
        objArr2[4] = frame.getname("objectdiscount").__getattr__("LegacyObject");
        objArr2[5] = frame.getname("objectdiscount").__getattr__("SimpleObject");
        PyObject[] unpackSequence7 = Py.unpackSequence(importFunc.__call__(state, objArr2), 6);
        frame.setlocal("DiscountObject", unpackSequence7[0]);
        frame.setlocal("CheckObject", unpackSequence7[1]);
        frame.setlocal("PositionObject", unpackSequence7[2]);
        frame.setlocal("PayObject", unpackSequence7[3]);
        frame.setlocal("LegacyObject", unpackSequence7[4]);
        frame.setlocal("SimpleObject", unpackSequence7[5]);
        frame.setline(39);
        PyObject[] unpackSequence8 = Py.unpackSequence(frame.getname("").__getattr__("").__call__(state, frame.getname("objectdiscount").__getattr__("Kit"), frame.getname("objectdiscount").__getattr__("KitItem")), 2);
        frame.setlocal("Kit", unpackSequence8[0]);
        frame.setlocal("KitItem", unpackSequence8[1]);
        frame.setline(40);
        PyObject[] unpackSequence9 = Py.unpackSequence(frame.getname("").__getattr__("").__call__(state, frame.getname("kitobject").__getattr__("KitObject"), frame.getname("kitobject").__getattr__("KitObjectItem")), 2);
        frame.setlocal("KitObject", unpackSequence9[0]);
        frame.setlocal("KitObjectItem", unpackSequence9[1]);
        frame.setline(42);
        PyObject[] unpackSequence10 = Py.unpackSequence(frame.getname("").__getattr__("").__call__(state, frame.getname("impact").__getattr__("ImpactGroup"), frame.getname("impact").__getattr__("ImpactType"), frame.getname("impact").__getattr__("Impact")), 3);
        frame.setlocal("ImpactGroup", unpackSequence10[0]);
        frame.setlocal("ImpactType", unpackSequence10[1]);
        frame.setlocal("Impact", unpackSequence10[2]);
        frame.setline(43);
        PyObject[] unpackSequence11 = Py.unpackSequence(frame.getname("").__getattr__("").__call__(state, frame.getname("impact").__getattr__("ImpactObject"), frame.getname("impact").__getattr__("ImpactObjectCheck")), 2);
        frame.setlocal("ImpactObject", unpackSequence11[0]);
        frame.setlocal("ImpactObjectCheck", unpackSequence11[1]);
        frame.setline(44);
        PyObject[] unpackSequence12 = Py.unpackSequence(frame.getname("").__getattr__("").__call__(state, frame.getname("impact").__getattr__("ImpactObjectPosition"), frame.getname("impact").__getattr__("InteractionType")), 2);
        frame.setlocal("ImpactObjectPosition", unpackSequence12[0]);
        frame.setlocal("InteractionType", unpackSequence12[1]);
        frame.setline(45);
        // aggregateImpact goes through the same method as the classes, so it too gets its
        // __module__ attribute set.
        frame.setlocal("aggregateImpact", frame.getname("").__getattr__("").__call__(state, frame.getname("impact").__getattr__("aggregateImpact")));
        frame.setline(47);
        frame.setlocal("Coupon", frame.getname("").__getattr__("").__call__(state, frame.getname("coupon").__getattr__("Coupon")));
        frame.setline(48);
        frame.setlocal("Counter", frame.getname("").__getattr__("").__call__(state, frame.getname("counter").__getattr__("Counter")));
        frame.setline(49);
        frame.setlocal("PositionMark", frame.getname("").__getattr__("").__call__(state, frame.getname("positionMark").__getattr__("PositionMark")));
        frame.f_lasti = -1;
        return Py.None;
    }

    public PyObject importClassBody(PyFrame frame, ThreadState state) {
        // Records the defining module's __name__ as the class's __module__; impMethod later reads
        // this value back through the instance.
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setline(12);
        PyObject[] fastNew = Py.EmptyObjects;
        // Installs the method as a plain function with no defaults, keyed by the same name the
        // module body later looks up on the Import instance.
        frame.setlocal("", new PyFunction(frame.f_globals, fastNew, impCode, IMP_DOC));
        return frame.getf_locals();
    }

    // Sets __module__ of each given class to the caller's module; returns the list, or the only class
    public PyObject impMethod(PyFrame frame, ThreadState state) {
        frame.setline(15);
        PyString pyString = IMP_DOC;
        frame.setline(16);
        PyObject[] objArr = Py.EmptyObjects;
        PyList pyList = new PyList(objArr);
        Arrays.fill(objArr, (Object) null);
        // Local slots follow the varnames set in the constructor: 0 self, 1 classes (the varargs
        // tuple), 2 result, 3 clazz.
        frame.setlocal(2, pyList);
        frame.setline(17);
        PyObject iterator = frame.getlocal(1).__iter__();
        while (true) {
            frame.setline(17);
            PyObject next = iterator.__iternext__();
            if (next == null) {
                frame.setline(20);
                // More than one class returns the whole list; otherwise the first element is
                // returned. A call with no classes therefore fails with an index error on the
                // empty list.
                if (frame.getglobal("len").__call__(state, frame.getlocal(2))._gt(ONE).__nonzero__()) {
                    frame.setline(21);
                    PyObject pyObject = frame.getlocal(2);
                    frame.f_lasti = -1;
                    return pyObject;
                }
                frame.setline(22);
                PyObject pyObject2 = frame.getlocal(2).__getitem__(ZERO);
                frame.f_lasti = -1;
                return pyObject2;
            }
            frame.setlocal(3, next);
            frame.setline(18);
            // self.__module__ resolves to the Import class's __module__, so each class then
            // reports the module where Import was defined.
            frame.getlocal(3).__setattr__("__module__", frame.getlocal(0).__getattr__("__module__"));
            frame.setline(19);
            // Appending keeps argument order, which the unpacking in the module body relies on.
            frame.getlocal(2).__getattr__("append").__call__(state, frame.getlocal(3));
        }
    }

    public domain$py(String string) {
        // Each new instance overwrites every static field, so the code objects always refer to the
        // most recently built table.
        self = this;
        IMP_DOC = PyString.fromInterned("");
        FILENAME = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/domain.py");
        MODULE_DOC = PyString.fromInterned("");
        ONE = Py.newInteger(1);
        ZERO = Py.newInteger(0);
        String[] strArr = new String[0];
        moduleCode = Py.newCode(0, strArr, string, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
        String[] strArr2 = new String[0];
        importCode = Py.newCode(0, strArr2, string, "Import", 11, false, false, self, 1, null, null, 0, 4096);
        String[] strArr3 = new String[4];
        strArr3[0] = "self";
        strArr3[1] = "classes";
        strArr3[2] = "result";
        strArr3[3] = "clazz";
        impCode = Py.newCode(2, strArr3, string, "", 12, true, false, self, 2, null, null, 0, 4097);
    }
}

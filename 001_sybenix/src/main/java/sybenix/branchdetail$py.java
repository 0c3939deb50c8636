/*
 * Defines the Python class BranchDetail for the Jython runtime. Running the module body creates
 * the class as a subclass of object. The class body sets class-level defaults and an __init__ that
 * copies its five arguments onto the instance. The constructor must run before any body, because
 * it fills the static strings, numbers and code objects those bodies read; call_function then
 * routes each code object's index to the matching Java method. main runs the module body as a
 * script, and getCodeBootstrap hands the runtime a bootstrap that builds this table through its
 * String constructor.
 */
package sybenix;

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
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyRunnableBootstrap;
import org.python.core.PyString;
import org.python.core.ThreadState;

@APIVersion(32) @MTime(1749642840000L)
public class branchdetail$py extends PyFunctionTable implements PyRunnable {
    /**
     * Set by the constructor to the latest instance; every code object built there points back to
     * it for dispatch.
     */
    static branchdetail$py self;
    static PyString MODULE_DOC;
    static PyString FILENAME;
    static PyFloat ZERO_FLOAT;
    static PyInteger ZERO_INT;
    static PyCode f$0;
    static PyCode BranchDetail$1;
    static PyCode __init__$2;

    public PyObject f$0(PyFrame frame, ThreadState state) {
        frame.setglobal("__doc__", MODULE_DOC);
        frame.setline(5);
        frame.setline(8);
        PyObject[] bases = new PyObject[]{frame.getname("object")};
        frame.setlocal("BranchDetail", Py.makeClass("BranchDetail", bases, BranchDetail$1));
        // Clears the temporary bases array once makeClass has used it, so the array holds no
        // references afterwards.
        Arrays.fill(bases, null);
        frame.f_lasti = -1;
        return Py.None;
    }

    public PyObject BranchDetail$1(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setline(9);
        // Class-level defaults: an instance reads 0, 0.0 and 0.0 here until __init__ sets its own
        // attributes, which then shadow these. There is no class default for sumb or partOfDisKit.
        frame.setlocal("positionNumber", ZERO_INT);
        frame.setline(10);
        frame.setlocal("quantity", ZERO_FLOAT);
        frame.setline(11);
        frame.setlocal("sumn", ZERO_FLOAT);
        frame.setline(13);
        // Defaults bind to the last parameters, so sumb defaults to None and partOfDisKit to
        // False, while positionNumber, quantity and sumn stay required; BranchDetail(1, 2.0, 10.0)
        // leaves sumb None and partOfDisKit False.
        PyObject[] defaults = new PyObject[]{frame.getname("None"), frame.getname("False")};
        PyFunction function = new PyFunction(frame.f_globals, defaults, __init__$2, (PyObject)null);
        frame.setlocal("__init__", function);
        return frame.getf_locals();
    }

    public PyObject __init__$2(PyFrame frame, ThreadState state) {
        frame.setline(14);
        // Local slots follow the varnames order set in the constructor: 0 is self and 1 to 5 are
        // the arguments in declared order, each stored unchanged under its own name.
        PyObject value = frame.getlocal(1);
        frame.getlocal(0).__setattr__("positionNumber", value);
        value = null;

        frame.setline(15);
        value = frame.getlocal(2);
        frame.getlocal(0).__setattr__("quantity", value);
        value = null;

        frame.setline(16);
        value = frame.getlocal(3);
        frame.getlocal(0).__setattr__("sumn", value);
        value = null;

        frame.setline(17);
        value = frame.getlocal(4);
        frame.getlocal(0).__setattr__("sumb", value);
        value = null;

        frame.setline(18);
        value = frame.getlocal(5);
        frame.getlocal(0).__setattr__("partOfDisKit", value);
        value = null;
        frame.f_lasti = -1;
        return Py.None;
    }

    public branchdetail$py(String filename) {
        self = this;
        MODULE_DOC = PyString.fromInterned("\nCreated on 31.08.2010\n\n@author: jdoe\n");
        FILENAME = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/branchdetail.py");
        ZERO_FLOAT = Py.newFloat(0.0);
        ZERO_INT = Py.newInteger(0);
        // The index given after self is the key call_function switches on, so 0, 1 and 2 must stay
        // aligned with the cases there.
        f$0 = Py.newCode(0, new String[0], filename, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
        BranchDetail$1 = Py.newCode(0, new String[0], filename, "BranchDetail", 8, false, false, self, 1, null, null, 0, 4096);
        String[] varnames = new String[]{"self", "positionNumber", "quantity", "sumn", "sumb", "partOfDisKit"};
        // Declares six positional parameters named by varnames; their defaults come from the class
        // body, not from here.
        __init__$2 = Py.newCode(6, varnames, filename, "__init__", 13, false, false, self, 2, null, null, 0, 4097);
    }

    public PyObject call_function(int index, PyFrame frame, ThreadState state) {
        // An index with no case yields null rather than raising.
        switch(index){
        case 0:
            return f$0(frame, state);
        case 1:
            return BranchDetail$1(frame, state);
        case 2:
            return __init__$2(frame, state);
        default:
            return null;
        }
    }
    public PyCode getMain() {
        return f$0;
    }
    public static void main(String[] args) throws Exception {
        Py.runMain(CodeLoader.createSimpleBootstrap(new branchdetail$py("sybenix/branchdetail$py").getMain()), args);
    }
    public static CodeBootstrap getCodeBootstrap() {
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(branchdetail$py.class);
    }
}

/*
 * Defines a Python module, run on Jython, that imports logging, creates a logger named Report and
 * builds a Report class holding a type and a value. The constructor prepares the static strings
 * and five code objects, each bound to an index that call_function uses to reach the matching Java
 * method. Running the module body (f$0) creates the class from the body in Report$1, which in turn
 * wraps __init__, convert and __repr__ as functions. All state lives in static fields filled by
 * the constructor, so construction must precede any call, and a later instance replaces the
 * earlier values.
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
import org.python.core.PyTuple;
import org.python.core.ThreadState;
import org.python.core.imp;

@APIVersion(32)
@MTime(1749642840000L)
public class report$py extends PyFunctionTable implements PyRunnable {
    /**
     * Static and reassigned by each constructor call; the code objects refer back to whichever
     * instance was built last.
     */
    static report$py self;
    static PyString className;
    static PyString initDoc;
    static PyString sourcePath;
    static PyString moduleDoc;
    static PyString classDoc;
    static PyString reprFormat;
    static PyCode f$0;
    static PyCode Report$1;
    static PyCode __init__$2;
    static PyCode convert$3;
    static PyCode __repr__$4;

    public report$py(String source) {
        self = this;
        className = PyString.fromInterned("Report");
        initDoc = PyString.fromInterned("\n        type - \u00d1\u0082\u00d0\u00b8\u00d0\u00bf \u00d0\u00b7\u00d0\u00bd\u00d0\u00b0\u00d1\u0087\u00d0\u00b5\u00d0\u00bd\u00d0\u00b8\u00d1\u008f, \u00d0\u00bf\u00d0\u00b5\u00d1\u0080\u00d0\u00b5\u00d0\u00b4\u00d0\u00b0\u00d0\u00b2\u00d0\u00b0\u00d0\u00b5\u00d0\u00bc\u00d0\u00be\u00d0\u00b3\u00d0\u00be \u00d0\u00b2 \u00d0\u00be\u00d0\u00b1\u00d1\u008a\u00d0\u00b5\u00d0\u00ba\u00d1\u0082\u00d0\u00b5: \"name\" \u00d0\u00b8\u00d0\u00bb\u00d0\u00b8 \"xml\" (string)\n        value - \u00d0\u00b7\u00d0\u00bd\u00d0\u00b0\u00d1\u0087\u00d0\u00b5\u00d0\u00bd\u00d0\u00b8\u00d0\u00b5, \u00d0\u00bf\u00d0\u00b5\u00d1\u0080\u00d0\u00b5\u00d0\u00b4\u00d0\u00b0\u00d0\u00b2\u00d0\u00b0\u00d0\u00b5\u00d0\u00bc\u00d0\u00be\u00d0\u00b5 \u00d0\u00b2 \u00d0\u00be\u00d0\u00b1\u00d1\u008a\u00d0\u00b5\u00d0\u00ba\u00d1\u0082\u00d0\u00b5 (string)\n        ");
        sourcePath = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/report.py");
        moduleDoc = PyString.fromInterned("\nCreated on 03.09.2021\n\n@author: Roe.R\n");
        classDoc = PyString.fromInterned("\n    Report\n    ");
        reprFormat = PyString.fromInterned("Report(type=%s,value=%s)");
        // The indexes 0 to 4 passed after self must match the cases in call_function.
        f$0 = Py.newCode(0, new String[0], source, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
        Report$1 = Py.newCode(0, new String[0], source, "Report", 12, false, false, self, 1, null, null, 0, 4096);
        String[] args = new String[]{"self", "type", "value"};
        // Three positional arguments; self, type and value land in frame slots 0, 1 and 2 in this
        // order.
        __init__$2 = Py.newCode(3, args, source, "__init__", 16, false, false, self, 2, null, null, 0, 4097);
        // convert and __repr__ share this one-element array because both take only self.
        args = new String[]{"self"};
        convert$3 = Py.newCode(1, args, source, "convert", 24, false, false, self, 3, null, null, 0, 4097);
        __repr__$4 = Py.newCode(1, args, source, "__repr__", 27, false, false, self, 4, null, null, 0, 4097);
    }

    public PyCode getMain() {
        return f$0;
    }

    public static void main(String[] args) throws Exception {
        // Entry point for running the module directly as a script.
        Py.runMain(CodeLoader.createSimpleBootstrap(new report$py("sybenix/report$py").getMain()), args);
    }

    public static CodeBootstrap getCodeBootstrap() {
        // Jython uses this to instantiate the class reflectively through its String constructor.
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(report$py.class);
    }

    // Dispatches to the code object with the given function index
    public PyObject call_function(int index, PyFrame frame, ThreadState ts) {
        // Unknown indexes fall through to null instead of raising.
        switch(index) {
            case 0:
                return this.f$0(frame, ts);
            case 1:
                return this.Report$1(frame, ts);
            case 2:
                return this.__init__$2(frame, ts);
            case 3:
                return this.convert$3(frame, ts);
            case 4:
                return this.__repr__$4(frame, ts);
            default:
                return null;
        }
    }

    public PyObject f$0(PyFrame frame, ThreadState ts) {
        frame.setglobal("__doc__", moduleDoc);
        frame.setline(6);
        PyString docString = moduleDoc;
        frame.setline(8);
        frame.setlocal("logging", imp.importOne("logging", frame, -1));
        frame.setline(10);
        // The logger is named with the class name string "Report", not the module's __name__.
        PyObject value = frame.getname("logging").__getattr__("getLogger").__call__(ts, className);
        frame.setlocal("log", value);
        frame.setline(12);
        PyObject[] bases = new PyObject[]{frame.getname("object")};
        // Executes Report$1 for the namespace and creates a class with object as its only base.
        value = Py.makeClass("Report", bases, Report$1);
        frame.setlocal("Report", value);
        // The bases array is nulled once the class exists.
        Arrays.fill(bases, null);
        // An f_lasti of -1 flags the frame as done.
        frame.f_lasti = -1;
        return Py.None;
    }

    public PyObject Report$1(PyFrame frame, ThreadState ts) {
        // __module__ takes the defining module's __name__.
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", classDoc);
        frame.setline(15);
        PyString docString = classDoc;
        frame.setline(16);
        // Two None defaults make type and value optional, so Report() gives both attributes None.
        PyObject[] defaults = new PyObject[]{frame.getname("None"), frame.getname("None")};
        PyFunction function = new PyFunction(frame.f_globals, defaults, __init__$2, initDoc);
        frame.setlocal("__init__", function);
        frame.setline(24);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, convert$3, (PyObject) null);
        frame.setlocal("convert", function);
        frame.setline(27);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, __repr__$4, (PyObject) null);
        frame.setlocal("__repr__", function);
        // The locals mapping returned here becomes the Report class dictionary.
        return frame.getf_locals();
    }

    public PyObject __init__$2(PyFrame frame, ThreadState ts) {
        frame.setline(20);
        PyString docString = initDoc;
        frame.setline(21);
        // Arguments are stored as given, without any check of their type or content.
        PyObject value = frame.getlocal(1);
        frame.getlocal(0).__setattr__("type", value);
        frame.setline(22);
        value = frame.getlocal(2);
        frame.getlocal(0).__setattr__("value", value);
        frame.f_lasti = -1;
        return Py.None;
    }

    public PyObject convert$3(PyFrame frame, ThreadState ts) {
        frame.setline(25);
        // Returns self, so convert() hands back the same Report object.
        PyObject result = frame.getlocal(0);
        frame.f_lasti = -1;
        return result;
    }

    public PyObject __repr__$4(PyFrame frame, ThreadState ts) {
        frame.setline(28);
        // Reads both attributes at call time, so reassigned values appear in the output.
        PyObject[] items = new PyObject[]{frame.getlocal(0).__getattr__("type"), frame.getlocal(0).__getattr__("value")};
        PyTuple tuple = new PyTuple(items);
        Arrays.fill(items, null);
        // For example Report("a", "b") formats to Report(type=a,value=b), and with no arguments
        // the result is Report(type=None,value=None).
        PyObject result = ((PyObject) reprFormat)._mod(tuple);
        frame.f_lasti = -1;
        return result;
    }
}

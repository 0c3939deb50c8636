/*
 * Defines a Jython module whose single Python class, Counter, holds counterId, rate and position,
 * and has a convert method and a custom repr. The constructor interns the string constants and
 * creates one PyCode per body, and gives each an index. Jython runs a body by passing that index
 * to call_function, which dispatches to the matching Java method. Running f$0 imports logging and
 * DiscountRate, creates a logger, and builds the class through Counter$1, which wraps the
 * remaining three bodies as PyFunction objects. The constructor must run before any body, because
 * the bodies read the static fields it fills.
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
public class counter$py extends PyFunctionTable implements PyRunnable {
    /**
     * Static state shared by all instances: each construction overwrites it, and this instance is
     * the function table passed to every Py.newCode call below.
     */
    static counter$py self;
    static PyString classDoc;
    static PyString sourcePath;
    static PyString reprFormat;
    static PyString moduleDoc;
    static PyString initDoc;
    static PyString loggerName;
    static PyCode f$0;
    static PyCode Counter$1;
    static PyCode __init__$2;
    static PyCode convert$3;
    static PyCode __repr__$4;

    public counter$py(String filename) {
        self = this;
        classDoc = PyString.fromInterned("\n    Counter\n    ");
        sourcePath = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/counter.py");
        reprFormat = PyString.fromInterned("Counter(counterId=%s,rate=%s,position=%s)");
        moduleDoc = PyString.fromInterned("");
        initDoc = PyString.fromInterned("");
        loggerName = PyString.fromInterned("Counter");
        // The ninth argument (0 here, then 1 to 4) ties each code object to a case in
        // call_function; changing one without the other runs the wrong body.
        f$0 = Py.newCode(0, new String[0], filename, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
        Counter$1 = Py.newCode(0, new String[0], filename, "Counter", 13, false, false, self, 1, null, null, 0, 4096);
        String[] argNames = new String[]{"self", "counterId", "rate", "position"};
        // Four parameters with self first; the defaults built in Counter$1 cover the last three,
        // so a call with only self bound is accepted.
        __init__$2 = Py.newCode(4, argNames, filename, "__init__", 17, false, false, self, 2, null, null, 0, 4097);
        argNames = new String[]{"self"};
        convert$3 = Py.newCode(1, argNames, filename, "convert", 28, false, false, self, 3, null, null, 0, 4097);
        argNames = new String[]{"self"};
        __repr__$4 = Py.newCode(1, argNames, filename, "__repr__", 31, false, false, self, 4, null, null, 0, 4097);
    }

    @Override
    public PyCode getMain() {
        return f$0;
    }

    public static void main(String[] args) throws Exception {
        Py.runMain(CodeLoader.createSimpleBootstrap(new counter$py("sybenix/counter$py").getMain()), args);
    }

    /**
     * Lets the Jython runtime load this module reflectively through the constructor that takes a
     * filename.
     */
    public static CodeBootstrap getCodeBootstrap() {
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(counter$py.class);
    }

    @Override
    public PyObject call_function(int what, PyFrame f, ThreadState state) {
        switch (what) {
            case 0:
                return f$0(f, state);
            case 1:
                return Counter$1(f, state);
            case 2:
                return __init__$2(f, state);
            case 3:
                return convert$3(f, state);
            case 4:
                return __repr__$4(f, state);
        }
        return null;
    }

    /**
     * Module body: each setlocal binds a module-level name that later steps look up with
     * frame.getname, so the import of logging must come before the getLogger call.
     */
    public PyObject f$0(PyFrame frame, ThreadState state) {
        frame.setglobal("__doc__", moduleDoc);
        frame.setline(6);
        PyObject docString = moduleDoc;
        frame.setline(8);
        PyObject value = imp.importOne("logging", frame, -1);
        frame.setlocal("logging", value);
        value = null;
        frame.setline(9);
        String[] names = new String[]{"DiscountRate"};
        PyObject[] imported = imp.importFrom("discountrate", names, frame, -1);
        value = imported[0];
        frame.setlocal("DiscountRate", value);
        value = null;
        frame.setline(11);
        // Obtains the logger named by loggerName and binds it to the module name log.
        value = frame.getname("logging").__getattr__("getLogger").__call__(state, loggerName);
        frame.setlocal("log", value);
        value = null;
        frame.setline(13);
        // Counter's only base is object; Py.makeClass runs Counter$1 to fill the class namespace
        // before the class is bound under its name.
        PyObject[] bases = new PyObject[]{frame.getname("object")};
        value = Py.makeClass("Counter", bases, Counter$1);
        frame.setlocal("Counter", value);
        value = null;
        Arrays.fill(bases, null);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Class body: records __module__ and __doc__, binds the three methods, and returns the frame's
     * locals, which become the class dictionary.
     */
    public PyObject Counter$1(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", classDoc);
        frame.setline(16);
        PyObject docString = classDoc;
        frame.setline(17);
        // Three None values, matched from the right to counterId, rate and position, so omitted
        // arguments become None.
        PyObject[] defaults = new PyObject[]{frame.getname("None"), frame.getname("None"), frame.getname("None")};
        PyObject function = new PyFunction(frame.f_globals, defaults, __init__$2, initDoc);
        frame.setlocal("__init__", function);
        function = null;
        frame.setline(28);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, convert$3, (PyObject) null);
        frame.setlocal("convert", function);
        function = null;
        frame.setline(31);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, __repr__$4, (PyObject) null);
        frame.setlocal("__repr__", function);
        function = null;
        return frame.getf_locals();
    }

    /**
     * Parameters are read by slot: 0 is self and 1 to 3 follow argNames in the constructor, so
     * reordering that list changes which attribute receives which value. Values are stored as
     * given, with no checks; Counter(5) leaves counterId 5 and rate and position None.
     */
    public PyObject __init__$2(PyFrame frame, ThreadState state) {
        frame.setline(23);
        PyObject value = initDoc;
        frame.setline(24);
        value = frame.getlocal(1);
        frame.getlocal(0).__setattr__("counterId", value);
        value = null;
        frame.setline(25);
        value = frame.getlocal(2);
        frame.getlocal(0).__setattr__("rate", value);
        value = null;
        frame.setline(26);
        value = frame.getlocal(3);
        frame.getlocal(0).__setattr__("position", value);
        value = null;
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Returns the instance itself, so x.convert() is x.
     */
    public PyObject convert$3(PyFrame frame, ThreadState state) {
        frame.setline(29);
        PyObject value = frame.getlocal(0);
        frame.f_lasti = -1;
        return value;
    }

    /**
     * Reads the three attributes in the order of the %s placeholders in reprFormat and applies
     * Python % formatting. For example, counterId 5, rate None and position 2 give
     * Counter(counterId=5,rate=None,position=2).
     */
    public PyObject __repr__$4(PyFrame frame, ThreadState state) {
        frame.setline(32);
        PyObject format = reprFormat;
        PyObject[] items = new PyObject[]{frame.getlocal(0).__getattr__("counterId"), frame.getlocal(0).__getattr__("rate"),
                frame.getlocal(0).__getattr__("position")};
        PyTuple tuple = new PyTuple(items);
        Arrays.fill(items, null);
        PyObject result = format._mod(tuple);
        frame.f_lasti = -1;
        return result;
    }
}

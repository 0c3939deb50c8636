/*
 * Defines a Python module, run on Jython, whose body imports logging, creates a logger named
 * PositionMark and builds a PositionMark class holding text, textColor and backgroundColor. The
 * constructor fills the static strings and code objects and tags each code object with an index;
 * Jython later passes that index to call_function, which routes it to the matching Java method.
 * The module body (f$0) runs the class body (PositionMark$1), which wraps the other three code
 * objects as the class's methods. Every field is static and set by the constructor, so an instance
 * must be built before any code object runs, and each new instance overwrites them.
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
public class positionMark$py extends PyFunctionTable implements PyRunnable {
    /**
     * Shared by all instances; the most recently constructed instance is the table that every code
     * object dispatches back into.
     */
    static positionMark$py self;
    static PyString initDoc;
    static PyString moduleDoc;
    static PyString reprFormat;
    static PyString className;
    static PyString sourcePath;
    static PyString classDoc;
    static PyCode f$0;
    static PyCode PositionMark$1;
    static PyCode __init__$2;
    static PyCode convert$3;
    static PyCode __repr__$4;

    public positionMark$py(String source) {
        self = this;
        initDoc = PyString.fromInterned("\n        text - \u00d1\u0082\u00d0\u00b5\u00d0\u00ba\u00d1\u0081\u00d1\u0082 \u00d0\u00bc\u00d0\u00b5\u00d1\u0082\u00d0\u00ba\u00d0\u00b8 (string)\n        textColor - HEX \u00d0\u00ba\u00d0\u00be\u00d0\u00b4 \u00d1\u0086\u00d0\u00b2\u00d0\u00b5\u00d1\u0082\u00d0\u00b0 \u00d1\u0082\u00d0\u00b5\u00d0\u00ba\u00d1\u0081\u00d1\u0082\u00d0\u00b0 (string)\n        backgroundColor - HEX \u00d0\u00ba\u00d0\u00be\u00d0\u00b4 \u00d1\u0086\u00d0\u00b2\u00d0\u00b5\u00d1\u0082\u00d0\u00b0 \u00d1\u0084\u00d0\u00be\u00d0\u00bd\u00d0\u00b0 (string)\n        ");
        moduleDoc = PyString.fromInterned("\nCreated on 05.06.2025\n\n@author: Doe.J\n");
        reprFormat = PyString.fromInterned("PositionMark(text=%s,textColor=%s,backgroundColor=%s)");
        className = PyString.fromInterned("PositionMark");
        sourcePath = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/positionMark.py");
        classDoc = PyString.fromInterned("\n    PositionMark\n    ");
        // The integer after self is the index call_function switches on, so the five indexes 0 to
        // 4 here must stay aligned with the cases there.
        f$0 = Py.newCode(0, new String[0], source, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
        PositionMark$1 = Py.newCode(0, new String[0], source, "PositionMark", 12, false, false, self, 1, null, null, 0, 4096);
        String[] args = new String[]{"self", "text", "textColor", "backgroundColor"};
        // Declares four positional arguments; their order in args fixes the frame local slots 0 to
        // 3 that __init__$2 reads.
        __init__$2 = Py.newCode(4, args, source, "__init__", 16, false, false, self, 2, null, null, 0, 4097);
        // Reusing the array works because convert and __repr__ both take only self.
        args = new String[]{"self"};
        convert$3 = Py.newCode(1, args, source, "convert", 26, false, false, self, 3, null, null, 0, 4097);
        __repr__$4 = Py.newCode(1, args, source, "__repr__", 29, false, false, self, 4, null, null, 0, 4097);
    }

    public PyCode getMain() {
        return f$0;
    }

    public static void main(String[] args) throws Exception {
        // Runs the module body as a script, building the table with the given string as its source
        // name.
        Py.runMain(CodeLoader.createSimpleBootstrap(new positionMark$py("sybenix/positionMark$py").getMain()), args);
    }

    public static CodeBootstrap getCodeBootstrap() {
        // Lets Jython construct this class by reflection through its single-String constructor
        // when the module is loaded.
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(positionMark$py.class);
    }

    // Dispatches to the code object with the given function index
    public PyObject call_function(int index, PyFrame frame, ThreadState ts) {
        // An index outside 0 to 4 returns null rather than raising.
        switch(index) {
            case 0:
                return this.f$0(frame, ts);
            case 1:
                return this.PositionMark$1(frame, ts);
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
        // The logger name is the interned string "PositionMark", not the module's __name__.
        PyObject value = frame.getname("logging").__getattr__("getLogger").__call__(ts, className);
        frame.setlocal("log", value);
        frame.setline(12);
        PyObject[] bases = new PyObject[]{frame.getname("object")};
        // makeClass runs PositionMark$1 to collect the class namespace, then builds a class
        // deriving from object.
        value = Py.makeClass("PositionMark", bases, PositionMark$1);
        frame.setlocal("PositionMark", value);
        // Clears the temporary bases array once the class is built.
        Arrays.fill(bases, null);
        // Setting f_lasti to -1 marks the frame as finished before returning None.
        frame.f_lasti = -1;
        return Py.None;
    }

    public PyObject PositionMark$1(PyFrame frame, ThreadState ts) {
        // Runs with the class namespace as its locals, so every name set here becomes a class
        // attribute.
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", classDoc);
        frame.setline(15);
        PyString docString = classDoc;
        frame.setline(16);
        // Three None defaults make all three constructor arguments optional, so PositionMark()
        // yields an object whose three attributes are None.
        PyObject[] defaults = new PyObject[]{frame.getname("None"), frame.getname("None"), frame.getname("None")};
        // initDoc becomes __init__.__doc__, while convert and __repr__ get no docstring.
        PyFunction function = new PyFunction(frame.f_globals, defaults, __init__$2, initDoc);
        frame.setlocal("__init__", function);
        frame.setline(26);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, convert$3, (PyObject) null);
        frame.setlocal("convert", function);
        frame.setline(29);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, __repr__$4, (PyObject) null);
        frame.setlocal("__repr__", function);
        // Returns the collected locals, which makeClass uses as the class dictionary.
        return frame.getf_locals();
    }

    public PyObject __init__$2(PyFrame frame, ThreadState ts) {
        frame.setline(21);
        PyString docString = initDoc;
        frame.setline(22);
        // Slot 0 is self and slots 1 to 3 follow the args order given in the constructor; values
        // are stored as given, with no check of type or format.
        PyObject value = frame.getlocal(1);
        frame.getlocal(0).__setattr__("text", value);
        frame.setline(23);
        value = frame.getlocal(2);
        frame.getlocal(0).__setattr__("textColor", value);
        frame.setline(24);
        value = frame.getlocal(3);
        frame.getlocal(0).__setattr__("backgroundColor", value);
        frame.f_lasti = -1;
        return Py.None;
    }

    public PyObject convert$3(PyFrame frame, ThreadState ts) {
        frame.setline(27);
        // Returns the instance itself unchanged, so convert() on a PositionMark is an identity
        // call.
        PyObject result = frame.getlocal(0);
        frame.f_lasti = -1;
        return result;
    }

    public PyObject __repr__$4(PyFrame frame, ThreadState ts) {
        frame.setline(30);
        // Attributes are read at call time, so changes made after construction show in the result;
        // a missing attribute raises AttributeError.
        PyObject[] items = new PyObject[]{frame.getlocal(0).__getattr__("text"), frame.getlocal(0).__getattr__("textColor"), frame.getlocal(0).__getattr__("backgroundColor")};
        PyTuple tuple = new PyTuple(items);
        Arrays.fill(items, null);
        // Applies Python % formatting; for example text "Sale", textColor "#FFFFFF" and
        // backgroundColor "#000000" give
        // PositionMark(text=Sale,textColor=#FFFFFF,backgroundColor=#000000), and the defaults give
        // None in each place.
        PyObject result = ((PyObject) reprFormat)._mod(tuple);
        frame.f_lasti = -1;
        return result;
    }
}

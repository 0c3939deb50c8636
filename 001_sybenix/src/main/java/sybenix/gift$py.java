/*
 * Defines the Python module that holds the Gift class, run by Jython from this PyFunctionTable.
 * Running the module body (f$0) imports logging, binds `log` to the logger named "Gift" and builds
 * class Gift, whose body (Gift$1) creates `__init__`, `convert` and `__repr__`. Each block is a
 * PyCode made in the constructor with a numeric id. When the runtime runs a block, call_function
 * maps that id back to its Java method. The static fields are shared by all instances and are set
 * by each constructor call, so a `gift$py` must be constructed before getMain or call_function is
 * used.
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
public class gift$py extends PyFunctionTable implements PyRunnable {
    /**
     * Latest instance, passed to every Py.newCode call so that each code object dispatches back
     * through this table's call_function.
     */
    static gift$py self;
    static PyString _0;
    static PyString _1;
    static PyString _2;
    static PyString _3;
    static PyString _4;
    static PyString _5;
    static PyCode f$0;
    static PyCode Gift$1;
    static PyCode __init__$2;
    static PyCode convert$3;
    static PyCode __repr__$4;
    /**
     * Module body: sets the module docstring, then runs the import, logger and class steps in
     * source order, each binding one module-level name.
     */
    public PyObject f$0(PyFrame frame, ThreadState ts) {
        frame.setglobal("__doc__", _1);
        frame.setline(6);

        frame.setline(8);
        PyObject loggingModule = imp.importOne("logging", frame, -1);
        frame.setlocal("logging", loggingModule);
        loggingModule = null;

        frame.setline(10);
        // getname finds `logging` because the module frame's locals are its globals, so the name
        // stored by the previous setlocal is visible here.
        PyObject logger = frame.getname("logging").__getattr__("getLogger").__call__(ts, _2);
        frame.setlocal("log", logger);
        logger = null;

        frame.setline(12);
        PyObject[] bases = new PyObject[] {frame.getname("object")};
        // Py.makeClass runs Gift$1 to fill the class namespace and then builds the class "Gift"
        // from it, with `object` as its only base.
        PyObject giftClass = Py.makeClass("Gift", bases, Gift$1);
        frame.setlocal("Gift", giftClass);
        giftClass = null;
        Arrays.fill(bases, null);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Class body: records `__module__` and the class docstring, binds three functions as locals,
     * and returns those locals as the class dictionary.
     */
    public PyObject Gift$1(PyFrame frame, ThreadState ts) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", _3);
        frame.setline(15);

        frame.setline(16);
        // every constructor argument defaults to None
        PyObject[] defaults = new PyObject[] {frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None"), frame.getname("None")};
        // The five None defaults line up with the last five of the six parameters, so only `self`
        // is required: `Gift()` gives all five attributes the value None.
        PyObject function = new PyFunction(frame.f_globals, defaults, __init__$2, _4);
        frame.setlocal("__init__", function);
        function = null;

        frame.setline(29);
        // Neither `convert` nor `__repr__` has defaults or a docstring, so both take exactly one
        // argument, `self`.
        function = new PyFunction(frame.f_globals, Py.EmptyObjects, convert$3, (PyObject) null);
        frame.setlocal("convert", function);
        function = null;

        frame.setline(32);
        function = new PyFunction(frame.f_globals, Py.EmptyObjects, __repr__$4, (PyObject) null);
        frame.setlocal("__repr__", function);
        function = null;
        return frame.getf_locals();
    }

    /**
     * Local 0 is `self`, and locals 1 to 5 follow the order of initArgs; each value is copied to
     * the attribute of the same name with no check or conversion, so None or any other object is
     * stored as passed.
     */
    public PyObject __init__$2(PyFrame frame, ThreadState ts) {
        frame.setline(22);
        PyObject value;

        frame.setline(23);
        value = frame.getlocal(1);
        frame.getlocal(0).__setattr__("canCancel", value);
        value = null;

        frame.setline(24);
        value = frame.getlocal(2);
        frame.getlocal(0).__setattr__("catalogCode", value);
        value = null;

        frame.setline(25);
        value = frame.getlocal(3);
        frame.getlocal(0).__setattr__("minCount", value);
        value = null;

        frame.setline(26);
        value = frame.getlocal(4);
        frame.getlocal(0).__setattr__("count", value);
        value = null;

        frame.setline(27);
        value = frame.getlocal(5);
        frame.getlocal(0).__setattr__("asGoods", value);
        value = null;

        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Returns `self` unchanged, so `g.convert()` is the same object as `g`.
     */
    public PyObject convert$3(PyFrame frame, ThreadState ts) {
        PyObject value;
        frame.setline(30);
        value = frame.getlocal(0);
        frame.f_lasti = -1;
        return value;
    }

    public PyObject __repr__$4(PyFrame frame, ThreadState ts) {
        frame.setline(33);
        // The tuple order must match the five %s placeholders in _5. For `Gift(True, "A1", 1, 3,
        // None)` the result is
        // `Gift(canCancel=True,catalogCode=A1,minCount=1,count=3,asGoods=None)`: %s applies str,
        // so strings appear without quotes.
        PyObject value = _5._mod(new PyTuple(new PyObject[] {frame.getlocal(0).__getattr__("canCancel"), frame.getlocal(0).__getattr__("catalogCode"), frame.getlocal(0).__getattr__("minCount"), frame.getlocal(0).__getattr__("count"), frame.getlocal(0).__getattr__("asGoods")}));
        frame.f_lasti = -1;
        return value;
    }

    /**
     * Interns the string constants, then creates one PyCode per block. Each receives its parameter
     * count and names, the source name, its first line and an id that call_function uses to pick
     * the method.
     */
    public gift$py(String filename) {
        self = this;

        _4 = PyString.fromInterned("\n        canCancel - \u00d0\u00b2\u00d0\u00be\u00d0\u00b7\u00d0\u00bc\u00d0\u00be\u00d0\u00b6\u00d0\u00bd\u00d0\u00be\u00d1\u0081\u00d1\u0082\u00d1\u008c \u00d0\u00be\u00d1\u0082\u00d0\u00ba\u00d0\u00b0\u00d0\u00b7\u00d0\u00b0\u00d1\u0082\u00d1\u008c\u00d1\u0081\u00d1\u008f \u00d0\u00be\u00d1\u0082 \u00d0\u00b2\u00d1\u008b\u00d0\u00b4\u00d0\u00b0\u00d1\u0087\u00d0\u00b8 \u00d0\u00bf\u00d0\u00be\u00d0\u00b4\u00d0\u00b0\u00d1\u0080\u00d0\u00ba\u00d0\u00b0 (boolean)\n        catalogCode - \u00d0\u00ba\u00d0\u00be\u00d0\u00b4 \u00d0\u00ba\u00d0\u00b0\u00d1\u0082\u00d0\u00b0\u00d0\u00bb\u00d0\u00be\u00d0\u00b3\u00d0\u00b0 \u00d0\u00b8\u00d0\u00b7 \u00d0\u00ba\u00d0\u00be\u00d1\u0082\u00d0\u00be\u00d1\u0080\u00d0\u00be\u00d0\u00b3\u00d0\u00be \u00d0\u00bf\u00d0\u00be\u00d0\u00b4\u00d0\u00b0\u00d1\u0080\u00d0\u00ba\u00d0\u00b8 \u00d0\u00b4\u00d0\u00be\u00d0\u00bb\u00d0\u00b6\u00d0\u00bd\u00d1\u008b \u00d0\u00b1\u00d1\u008b\u00d1\u0082\u00d1\u008c \u00d0\u00b2\u00d1\u008b\u00d0\u00b4\u00d0\u00b0\u00d0\u00bd\u00d1\u008b (string)\n        minCount - \u00d0\u00bc\u00d0\u00b8\u00d0\u00bd\u00d0\u00b8\u00d0\u00bc\u00d0\u00b0\u00d0\u00bb\u00d1\u008c\u00d0\u00bd\u00d0\u00be\u00d0\u00b5 \u00d0\u00ba\u00d0\u00be\u00d0\u00bb-\u00d0\u00b2\u00d0\u00be \u00d0\u00b2\u00d1\u008b\u00d0\u00b4\u00d0\u00b0\u00d0\u00b2\u00d0\u00b0\u00d0\u00b5\u00d0\u00bc\u00d1\u008b\u00d1\u0085 \u00d0\u00bf\u00d0\u00be\u00d0\u00b7\u00d0\u00b8\u00d1\u0086\u00d0\u00b8\u00d0\u00b9 (integer)\n        count - \u00d0\u00bc\u00d0\u00b0\u00d0\u00ba\u00d1\u0081\u00d0\u00b8\u00d0\u00bc\u00d0\u00b0\u00d0\u00bb\u00d1\u008c\u00d0\u00bd\u00d0\u00be\u00d0\u00b5 \u00d0\u00ba\u00d0\u00be\u00d0\u00bb-\u00d0\u00b2\u00d0\u00be \u00d0\u00b2\u00d1\u008b\u00d0\u00b4\u00d0\u00b0\u00d0\u00b2\u00d0\u00b0\u00d0\u00b5\u00d0\u00bc\u00d1\u008b\u00d1\u0085 \u00d0\u00bf\u00d0\u00be\u00d0\u00b7\u00d0\u00b8\u00d1\u0086\u00d0\u00b8\u00d0\u00b9 (integer)\n        ");
        _1 = PyString.fromInterned("\nCreated on 14.06.2017\n\n@author: Doe.J\n");
        _2 = PyString.fromInterned("Gift");
        _0 = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/gift.py");
        _5 = PyString.fromInterned("Gift(canCancel=%s,catalogCode=%s,minCount=%s,count=%s,asGoods=%s)");
        _3 = PyString.fromInterned("\n    Gift\n    ");
        String[] moduleArgs = new String[0];
        f$0 = Py.newCode(0, moduleArgs, filename, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
        String[] classArgs = new String[0];
        Gift$1 = Py.newCode(0, classArgs, filename, "Gift", 12, false, false, self, 1, null, null, 0, 4096);
        String[] initArgs = new String[] {"self", "canCancel", "catalogCode", "minCount", "count", "asGoods"};
        // Parameter count 6 includes `self`, matching the six names in initArgs and the five
        // defaults given in Gift$1.
        __init__$2 = Py.newCode(6, initArgs, filename, "__init__", 16, false, false, self, 2, null, null, 0, 4097);
        String[] convertArgs = new String[] {"self"};
        convert$3 = Py.newCode(1, convertArgs, filename, "convert", 29, false, false, self, 3, null, null, 0, 4097);
        String[] reprArgs = new String[] {"self"};
        __repr__$4 = Py.newCode(1, reprArgs, filename, "__repr__", 32, false, false, self, 4, null, null, 0, 4097);
    }

    /**
     * The module body's code object, which the runtime executes to initialise the module.
     */
    public PyCode getMain() {
        return f$0;
    }

    public static void main(String[] args) throws Exception {
        // Running as a script builds an instance under a fixed filename, wraps its module code in
        // a simple bootstrap and runs it as `__main__`.
        Py.runMain(CodeLoader.createSimpleBootstrap(new gift$py("sybenix/gift$py").getMain()), args);
    }

    public static CodeBootstrap getCodeBootstrap() {
        // Lets the runtime create instances by reflection through the single String-filename
        // constructor.
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(gift$py.class);
    }

    /**
     * The index is the id given to Py.newCode: ids 0 to 4 select the five blocks in constructor
     * order, and any other index returns null.
     */
    public PyObject call_function(int index, PyFrame frame, ThreadState ts) {
        switch (index){
            case 0:
                return f$0(frame, ts);
            case 1:
                return Gift$1(frame, ts);
            case 2:
                return __init__$2(frame, ts);
            case 3:
                return convert$3(frame, ts);
            case 4:
                return __repr__$4(frame, ts);
            default:
                return null;
        }
    }
}

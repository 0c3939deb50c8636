/*
 * Module for a package `__init__` whose body does nothing: f$0 returns None at once, so importing
 * it only creates the empty package namespace. The constructor makes a single code object with id
 * 0, and call_function maps only that id to f$0.
 */
package sybenix;

import org.python.compiler.APIVersion;
import org.python.compiler.MTime;
import org.python.core.CodeBootstrap;
import org.python.core.CodeLoader;
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyFrame;
import org.python.core.PyFunctionTable;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyRunnableBootstrap;
import org.python.core.PyString;
import org.python.core.ThreadState;

@APIVersion(32)
@MTime(1749642841000L)
public class kitlogic$py extends PyFunctionTable implements PyRunnable {
    static kitlogic$py self;
    static PyString _0;
    static PyCode f$0;
    public PyObject f$0(PyFrame frame, ThreadState ts) {
        // No names are bound here, so the package exposes no attributes of its own.
        frame.f_lasti = -1;
        return Py.None;
    }

    public kitlogic$py(String filename) {
        self = this;

        _0 = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/kitlogic/__init__.py");
        String[] moduleArgs = new String[0];
        // The only code object. Parameter count 0 and an empty name list fit a module body, and id
        // 0 is the one case call_function handles.
        f$0 = Py.newCode(0, moduleArgs, filename, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
    }

    public PyCode getMain() {
        return f$0;
    }

    public static void main(String[] args) throws Exception {
        Py.runMain(CodeLoader.createSimpleBootstrap(new kitlogic$py("sybenix/kitlogic$py").getMain()), args);
    }

    public static CodeBootstrap getCodeBootstrap() {
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(kitlogic$py.class);
    }

    /**
     * Index 0 runs the module body; any other index returns null.
     */
    public PyObject call_function(int index, PyFrame frame, ThreadState ts) {
        switch (index){
            case 0:
                return f$0(frame, ts);
            default:
                return null;
        }
    }
}

/*
 * Defines a Python package whose body only sets __all__ to an empty list. The constructor builds
 * the single module code object, and call_function routes index 0 to f$0. It can be started
 * through main or loaded through getCodeBootstrap.
 */
import java.util.Arrays;

import org.python.compiler.APIVersion;
import org.python.compiler.MTime;
import org.python.core.CodeBootstrap;
import org.python.core.CodeLoader;
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyFrame;
import org.python.core.PyFunctionTable;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyRunnableBootstrap;
import org.python.core.PyString;
import org.python.core.ThreadState;

@APIVersion(32)
@MTime(1749642840000L)
public class sybenix$py extends PyFunctionTable implements PyRunnable {
    /**
     * Last-constructed instance, handed to Py.newCode so that calls come back through
     * call_function.
     */
    static sybenix$py self;
    static PyString sourceFile;
    static PyCode f$0;

    /**
     * Creates the module code object, with no arguments or locals, tied to index 0.
     */
    public sybenix$py(String filename) {
        self = this;
        sourceFile = PyString.fromInterned("/builds/ExampleFrontend/loyaltylib/domain-python/src/main/resources/com/example/discountmanagercore/python/Lib/sybenix/__init__.py");
        f$0 = Py.newCode(0, new String[0], filename, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
    }

    public PyCode getMain() {
        return f$0;
    }

    public static void main(String[] args) throws Exception {
        Py.runMain(CodeLoader.createSimpleBootstrap(new sybenix$py("sybenix$py").getMain()), args);
    }

    public static CodeBootstrap getCodeBootstrap() {
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(sybenix$py.class);
    }

    /**
     * Only index 0 exists; any other index returns null.
     */
    public PyObject call_function(int i, PyFrame frame, ThreadState ts) {
        switch (i) {
            case 0:
                return this.f$0(frame, ts);
            default:
                return null;
        }
    }

    /**
     * Binds a new empty list as __all__ in the module namespace, so a star import of this package
     * brings in no names; it then marks the frame finished.
     */
    public PyObject f$0(PyFrame frame, ThreadState ts) {
        // __all__ = []
        frame.setline(1);
        PyObject[] objects = Py.EmptyObjects;
        PyList list = new PyList(objects);
        Arrays.fill(objects, null);
        frame.setlocal("__all__", list);
        frame.f_lasti = -1;
        return Py.None;
    }
}

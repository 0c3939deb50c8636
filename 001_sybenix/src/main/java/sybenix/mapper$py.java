/*
 * Describes a SQLAlchemy table "discountsystem" and a plain class DiscountSystemData holding a
 * name and a discsystem value. Running the module body imports six names from sqlalchemy, creates
 * a MetaData and declares the table in it, then builds the class through DiscountSystemData$1.
 * That class body creates `__init__`, which reaches `__init__$2` through call_function by the id
 * set in the constructor. The shown code does not map the class to the table. The static fields
 * are set by the constructor and shared by all instances.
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
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyRunnableBootstrap;
import org.python.core.PyString;
import org.python.core.ThreadState;
import org.python.core.imp;

@APIVersion(32)
@MTime(1749642840000L)
public class mapper$py extends PyFunctionTable implements PyRunnable {
    static mapper$py self;
    static PyString _0;
    static PyString _1;
    static PyString _2;
    static PyString _3;
    static PyString _4;
    static PyInteger _5;
    static PyString _6;
    static PyString _7;
    static PyString _8;
    static PyCode f$0;
    static PyCode DiscountSystemData$1;
    static PyCode __init__$2;
    public PyObject f$0(PyFrame frame, ThreadState ts) {
        frame.setglobal("__doc__", _1);
        frame.setline(6);

        frame.setline(7);
        String[] importNames = new String[] {"Table", "Column", "Integer", "String", "MetaData", "Text"};
        // importFrom returns the objects in the same order as importNames, so `imported[i]` is
        // bound to `importNames[i]`; the two arrays must be changed together.
        PyObject[] imported = imp.importFrom("sqlalchemy", importNames, frame, -1);
        PyObject value = imported[0];
        frame.setlocal("Table", value);
        value = null;

        value = imported[1];
        frame.setlocal("Column", value);
        value = null;

        value = imported[2];
        frame.setlocal("Integer", value);
        value = null;

        value = imported[3];
        frame.setlocal("String", value);
        value = null;

        value = imported[4];
        frame.setlocal("MetaData", value);
        value = null;

        value = imported[5];
        frame.setlocal("Text", value);
        value = null;

        frame.setline(9);
        // One MetaData is created each time the module body runs, and the table below is
        // registered in it.
        value = frame.getname("MetaData").__call__(ts);
        frame.setlocal("metaData", value);
        value = null;

        frame.setline(10);
        // Table("discountsystem", metaData, Column(..., primary_key=True), Column(...), Column(...))
        PyObject tableType = frame.getname("Table");
        // The trailing name array marks the last positional value as a keyword, so this is
        // `Column("discountSystemId", Integer, primary_key=True)`.
        PyObject idColumn = frame.getname("Column").__call__(ts, new PyObject[] {_3, frame.getname("Integer"), frame.getname("True")}, new String[] {"primary_key"});
        // The other two columns are `name` as `String(100)` (_5) and `discsystem` as Text, all
        // added to table "discountsystem" under `metaData`.
        value = tableType.__call__(ts, new PyObject[] {_2, frame.getname("metaData"), idColumn, frame.getname("Column").__call__(ts, _4, frame.getname("String").__call__(ts, _5)), frame.getname("Column").__call__(ts, _6, frame.getname("Text"))});
        frame.setlocal("discountSystemTable", value);
        value = null;

        frame.setline(16);
        PyObject[] bases = new PyObject[] {frame.getname("object")};
        PyObject discountSystemData = Py.makeClass("DiscountSystemData", bases, DiscountSystemData$1);
        frame.setlocal("DiscountSystemData", discountSystemData);
        discountSystemData = null;
        Arrays.fill(bases, null);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Class body: sets `__module__` and the docstring, binds `__init__`, and returns the locals as
     * the class dictionary.
     */
    public PyObject DiscountSystemData$1(PyFrame frame, ThreadState ts) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", _7);
        frame.setline(20);

        frame.setline(21);
        // Both parameters after `self` default to None, so `DiscountSystemData()` creates an
        // object with `name` and `discsystem` both None.
        PyObject[] defaults = new PyObject[] {frame.getname("None"), frame.getname("None")};
        PyObject function = new PyFunction(frame.f_globals, defaults, __init__$2, _8);
        frame.setlocal("__init__", function);
        function = null;
        return frame.getf_locals();
    }

    /**
     * Local 1 is `name`, stored as attribute `name`. Local 2 is the parameter `system`, stored as
     * attribute `discsystem`, the same name as the table's text column. Neither value is checked.
     */
    public PyObject __init__$2(PyFrame frame, ThreadState ts) {
        frame.setline(25);
        PyObject value;
        frame.setline(26);
        value = frame.getlocal(1);
        frame.getlocal(0).__setattr__("name", value);
        value = null;

        frame.setline(27);
        value = frame.getlocal(2);
        frame.getlocal(0).__setattr__("discsystem", value);
        value = null;

        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Interns the constants, including the column length 100 as a PyInteger, then creates the
     * three code objects with ids 0 to 2 used by call_function.
     */
    public mapper$py(String filename) {
        self = this;

        _2 = PyString.fromInterned("discountsystem");
        _4 = PyString.fromInterned("name");
        _7 = PyString.fromInterned("\n    Discount system (representation in Database)\n    \n    ");
        _0 = PyString.fromInterned("/builds/ObvazaFrontend/loyaltylib/domain-python/src/main/resources/su/obvaza/discountmanagercore/python/Lib/sybenix/mapper.py");
        _5 = Py.newInteger(100);
        _8 = PyString.fromInterned("\n        name - name\n        system - root campaign group object in JSON format \n        ");
        _3 = PyString.fromInterned("discountSystemId");
        _6 = PyString.fromInterned("discsystem");
        _1 = PyString.fromInterned("\nCreated on 30.06.2010\n\n@author: dev\n");
        String[] moduleArgs = new String[0];
        f$0 = Py.newCode(0, moduleArgs, filename, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
        String[] classArgs = new String[0];
        DiscountSystemData$1 = Py.newCode(0, classArgs, filename, "DiscountSystemData", 16, false, false, self, 1, null, null, 0, 4096);
        String[] initArgs = new String[] {"self", "name", "system"};
        // Parameter count 3 covers `self`, `name` and `system`, matching initArgs and the two
        // defaults.
        __init__$2 = Py.newCode(3, initArgs, filename, "__init__", 21, false, false, self, 2, null, null, 0, 4097);
    }

    public PyCode getMain() {
        return f$0;
    }

    public static void main(String[] args) throws Exception {
        // Running as a script executes the module body as `__main__`, which declares the table and
        // class and then ends.
        Py.runMain(CodeLoader.createSimpleBootstrap(new mapper$py("sybenix/mapper$py").getMain()), args);
    }

    public static CodeBootstrap getCodeBootstrap() {
        // Lets the runtime create instances by reflection through the String-filename constructor.
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(mapper$py.class);
    }

    /**
     * Ids 0, 1 and 2 select the module body, class body and `__init__`; any other index returns
     * null.
     */
    public PyObject call_function(int index, PyFrame frame, ThreadState ts) {
        switch (index){
            case 0:
                return f$0(frame, ts);
            case 1:
                return DiscountSystemData$1(frame, ts);
            case 2:
                return __init__$2(frame, ts);
            default:
                return null;
        }
    }
}

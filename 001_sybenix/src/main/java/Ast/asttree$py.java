/*
 * Defines a Python class, AstParser, that parses a source string with the ast module and returns a
 * list of dictionaries keyed "1", "2", and so on. Each dictionary describes either a call or a
 * name inside a chain of subscripts. The module body creates the class, and the class body binds
 * five functions whose code objects the constructor builds and call_function dispatches by index.
 * walk does a breadth-first pass in which the child generator, iter_child_nodes, calls storeNode
 * on each child and so fills the shared self.parents dictionary. main runs walk first and then
 * reads that dictionary to build its result.
 */
import java.util.Arrays;

import org.python.compiler.APIVersion;
import org.python.compiler.MTime;
import org.python.core.CodeBootstrap;
import org.python.core.CodeLoader;
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyDictionary;
import org.python.core.PyException;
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
public class asttree$py extends PyFunctionTable implements PyRunnable {
    /**
     * Last-constructed instance; every Py.newCode call receives it, so the runtime calls back into
     * this table through call_function.
     */
    static asttree$py self;
    /**
     * Interned constants, set once by the constructor and read by the function bodies below.
     */
    static PyString sourceFile;
    static PyString nameAttr;
    static PyString walkDoc;
    static PyString storeNodeDoc;
    static PyString attrAttr;
    static PyString moduleDoc;
    static PyString iterChildNodesDoc;
    static PyString secondKey;
    static PyString valueAttr;
    static PyString firstKey;
    /**
     * Step for main's key counter, which starts at 1 and grows by one per subscript level.
     */
    static PyInteger one;
    /**
     * Default value for main's string parameter, bound when the class body creates main.
     */
    static PyString mainDefault;
    /**
     * One code object per function body, each created in the constructor with the index that
     * call_function maps back to the matching method.
     */
    static PyCode f$0;

    static PyCode AstParser$1;

    static PyCode __init__$2;

    static PyCode storeNode$3;
    static PyCode iter_child_nodes$4;

    static PyCode walk$5;

    static PyCode main$6;

    /**
     * Module body: sets the docstring, imports ast and _ast into the module namespace, then builds
     * AstParser from the AstParser$1 body with no base classes.
     */
    public PyObject f$0(PyFrame frame, ThreadState ts) {
        frame.setglobal("__doc__", moduleDoc);
        frame.setline(7);
        PyString doc = moduleDoc;
        frame.setline(9);
        PyObject module = imp.importOne("ast", frame, -1);
        frame.setlocal("ast", module);
        module = imp.importOne("_ast", frame, -1);
        frame.setlocal("_ast", module);
        frame.setline(11);
        PyObject[] bases = Py.EmptyObjects;
        // Py.makeClass runs the class body code and turns the mapping it returns into the class
        // namespace.
        PyObject astParser = Py.makeClass("AstParser", bases, AstParser$1);
        frame.setlocal("AstParser", astParser);
        // Clearing the argument array drops its references; on the empty shared array it changes
        // nothing.
        Arrays.fill(bases, null);
        // An f_lasti of -1 marks the frame as finished before it returns None.
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Class body: runs with the class namespace as its locals and takes __module__ from the
     * module's __name__. It then wraps each function code object in a PyFunction that shares the
     * module globals, and returns the locals for makeClass.
     */
    public PyObject AstParser$1(PyFrame frame, ThreadState ts) {
        PyObject function = frame.getname("__name__");
        frame.setlocal("__module__", function);
        frame.setline(13);
        PyObject[] objects = Py.EmptyObjects;

        function = new PyFunction(frame.f_globals, objects, __init__$2);
        frame.setlocal("__init__", function);
        frame.setline(16);
        objects = Py.EmptyObjects;
        // storeNode, iter_child_nodes and walk get their docstrings attached here, while __init__
        // and main get none.
        function = new PyFunction(frame.f_globals, objects, storeNode$3,

                storeNodeDoc
        );
        frame.setlocal("storeNode", function);
        frame.setline(28);
        objects = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, objects, iter_child_nodes$4,


                iterChildNodesDoc
        );
        frame.setlocal("iter_child_nodes", function);
        frame.setline(43);
        objects = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, objects, walk$5,



                walkDoc

        );
        frame.setlocal("walk", function);
        frame.setline(56);
        // main gets one default value, so its second parameter, string, may be left out.
        objects = new PyObject[]{mainDefault};

        function = new PyFunction(frame.f_globals, objects, main$6,
         (PyObject) null
        );
        frame.setlocal("main", function);
        return frame.getf_locals();
    }

    /**
     * Gives each instance an empty parents dictionary; walk replaces it at the start of every
     * call, so each walk begins from an empty map.
     */
    public PyObject __init__$2(PyFrame frame, ThreadState ts) {
        frame.setline(14);
        PyObject[] objects = Py.EmptyObjects;
        PyDictionary parents = new PyDictionary(objects);
        Arrays.fill(objects, null);
        frame.getlocal(0).__setattr__("parents", parents);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Records one parent link for the child node field, whose parent is node; callers pass the
     * child first. A child of a Subscript that is not a Load context maps to that Subscript.
     * Otherwise a child that is itself a Subscript maps to None, which marks the top of a chain.
     * For a["x"], the Name a and the slice both map to the Subscript, and the Subscript maps to
     * None when its parent is not a Subscript.
     */
    public PyObject storeNode$3(PyFrame frame, ThreadState ts) {
        frame.setline(20);
        PyString doc = storeNodeDoc;
        frame.setline(21);
        // The Load test runs only when the parent is a Subscript, because the second isinstance is
        // evaluated only if the first is true.
        PyObject test = frame.getglobal("isinstance")
                .__call__(ts, frame.getlocal(2), frame.getglobal("ast").__getattr__("Subscript"));
        if (test.__nonzero__()) {
            test = frame.getglobal("isinstance")
                    .__call__(ts, frame.getlocal(1), frame.getglobal("ast").__getattr__("Load")).__not__();
        }
        if (test.__nonzero__()) {
            frame.setline(22);
            PyObject value = frame.getlocal(2);
            frame.getlocal(0).__getattr__("parents").__setitem__(frame.getlocal(1), value);
        } else {
            frame.setline(23);
            if (frame.getglobal("isinstance")
                    .__call__(ts, frame.getlocal(1), frame.getglobal("ast").__getattr__("Subscript")).__nonzero__()) {
                frame.setline(24);
                PyObject value = frame.getglobal("None");
                frame.getlocal(0).__getattr__("parents").__setitem__(frame.getlocal(1), value);
            }
        }
        frame.setline(25);
        // This check is independent of the branches above, so a Call nested in a Subscript ends up
        // mapped to its own func instead of the Subscript.
        if (frame.getglobal("isinstance").__call__(ts, frame.getlocal(1), frame.getglobal("ast").__getattr__("Call"))
                .__nonzero__()) {
            frame.setline(26);
            PyObject value = frame.getlocal(1).__getattr__("func");
            frame.getlocal(0).__getattr__("parents").__setitem__(frame.getlocal(1), value);
        }
        frame.f_lasti = -1;
        return Py.None;
    }

    // Generator: f_lasti 1 resumes after a field yield, 2 after a list item yield
    public PyObject iter_child_nodes$4(PyFrame frame, ThreadState ts) {
        // Yields the direct children of node in ast.iter_fields order: each field that is an AST
        // node, and each AST item of a list field. storeNode(child, node) runs before each yield,
        // so parents fills as the consumer pulls children. Between resumptions f_savedlocals holds
        // the field iterator in slot 3, the current pair in slot 4, and the list iterator and item
        // in slots 5 and 6.
        try {
            PyObject fieldsIter;
            PyObject fieldPair = null;
            PyObject itemsIter = null;
            boolean nextField;
            // nextField picks where the loop resumes: true pulls the next field, false pulls the
            // next list item.
            switch (frame.f_lasti) {
                case 1:
                    {
                        Object[] saved = frame.f_savedlocals;
                        fieldsIter = (PyObject) saved[3];
                        Object input = frame.getGeneratorInput();
                        // On resume, an exception sent into the generator is raised at the yield
                        // point instead of continuing.
                        if (input instanceof PyException) {
                            throw (Throwable) input;
                        }
                        nextField = true;
                        break;
                    }
                case 2:
                    {
                        Object[] saved = frame.f_savedlocals;
                        fieldsIter = (PyObject) saved[3];
                        fieldPair = (PyObject) saved[4];
                        itemsIter = (PyObject) saved[5];
                        Object input = frame.getGeneratorInput();
                        if (input instanceof PyException) {
                            throw (Throwable) input;
                        }
                        nextField = false;
                        break;
                    }
                default:
                    {
                        // First entry: builds the field iterator for the node held in local 1.
                        frame.setline(32);
                        PyString doc = iterChildNodesDoc;
                        frame.setline(33);
                        fieldsIter = frame.getglobal("ast").__getattr__("iter_fields").__call__(ts, frame.getlocal(1))
                                .__iter__();
                        nextField = true;
                        break;
                    }
            }
            while (true) {
                if (nextField) {
                    frame.setline(33);
                    fieldPair = fieldsIter.__iternext__();
                    // Once the fields run out, the generator is marked finished and returns None,
                    // which ends iteration.
                    if (fieldPair == null) {
                        frame.f_lasti = -1;
                        return Py.None;
                    }
                    // Each field is a (name, value) pair; unpacking fails unless it has exactly
                    // two items.
                    PyObject[] pair = Py.unpackSequence(fieldPair, 2);
                    frame.setlocal(2, pair[0]);
                    frame.setlocal(3, pair[1]);
                    frame.setline(34);
                    if (frame.getglobal("isinstance")
                            .__call__(ts, frame.getlocal(3), frame.getglobal("ast").__getattr__("AST")).__nonzero__()) {
                        frame.setline(35);
                        frame.getlocal(0).__getattr__("storeNode").__call__(ts, frame.getlocal(3), frame.getlocal(1));
                        frame.setline(36);
                        frame.setline(36);
                        PyObject field = frame.getlocal(3);
                        // Sets resume point 1 and saves the iterator state held in Java locals,
                        // which are lost when the method returns; the Python locals stay in the
                        // frame.
                        frame.f_lasti = 1;
                        Object[] saved = new Object[7];
                        saved[3] = fieldsIter;
                        saved[4] = fieldPair;
                        frame.f_savedlocals = saved;
                        return field;
                    }
                    // A list field is walked item by item, and fields that are neither AST nodes
                    // nor lists are skipped.
                    frame.setline(37);
                    if (frame.getglobal("isinstance").__call__(ts, frame.getlocal(3), frame.getglobal("list"))
                            .__nonzero__()) {
                        frame.setline(38);
                        itemsIter = frame.getlocal(3).__iter__();
                        nextField = false;
                        continue;
                    }
                    nextField = true;
                    continue;
                }
                frame.setline(38);
                PyObject item = itemsIter.__iternext__();
                // When the list is finished, control goes back to the next field.
                if (item == null) {
                    nextField = true;
                    continue;
                }
                frame.setlocal(4, item);
                frame.setline(39);
                if (frame.getglobal("isinstance")
                        .__call__(ts, frame.getlocal(4), frame.getglobal("ast").__getattr__("AST")).__nonzero__()) {
                    frame.setline(40);
                    frame.getlocal(0).__getattr__("storeNode").__call__(ts, frame.getlocal(4), frame.getlocal(1));
                    frame.setline(41);
                    frame.setline(41);
                    PyObject child = frame.getlocal(4);
                    // Resume point 2 also saves the list iterator, so the next resume carries on
                    // with the following item.
                    frame.f_lasti = 2;
                    Object[] saved = new Object[7];
                    saved[3] = fieldsIter;
                    saved[4] = fieldPair;
                    saved[5] = itemsIter;
                    saved[6] = item;
                    frame.f_savedlocals = saved;
                    return child;
                }
                // List items that are not AST nodes, such as plain strings, are skipped.
                nextField = false;
            }
        } catch (Throwable thrown) {
            // rethrow$ re-raises any Throwable unchanged, whether checked or not.
            throw rethrow$(thrown);
        }
    }

    /**
     * Breadth-first pass from node: resets parents, puts node in a deque, then repeatedly pops the
     * front and appends all of its children. It returns None, and its result is the parents map
     * that storeNode fills as each child generator is drained.
     */
    public PyObject walk$5(PyFrame frame, ThreadState ts) {
        frame.setline(48);
        PyString doc = walkDoc;
        frame.setline(49);
        PyObject[] objects = Py.EmptyObjects;
        PyDictionary parents = new PyDictionary(objects);
        Arrays.fill(objects, null);
        frame.getlocal(0).__setattr__("parents", parents);
        frame.setline(50);
        String[] names = new String[]{"deque"};
        // deque is imported inside the method on each call and kept in local 2.
        PyObject[] imported = imp.importFrom("collections", names, frame, -1);
        PyObject deque = imported[0];
        frame.setlocal(2, deque);
        frame.setline(51);
        deque = frame.getlocal(2);
        objects = new PyObject[]{frame.getlocal(1)};
        PyList start = new PyList(objects);
        Arrays.fill(objects, null);
        PyObject todo = deque.__call__(ts, start);
        frame.setlocal(3, todo);

        while (true) {
            frame.setline(52);
            // The loop ends once the deque is empty, after every node of the parsed tree has been
            // popped.
            if (!frame.getlocal(3).__nonzero__()) {
                frame.f_lasti = -1;
                return Py.None;
            }

            frame.setline(53);
            PyObject node = frame.getlocal(3).__getattr__("popleft").__call__(ts);
            frame.setlocal(1, node);
            frame.setline(54);
            // extend consumes the whole generator, so all children of the popped node are recorded
            // before the next pop.
            frame.getlocal(3).__getattr__("extend")
                    .__call__(ts, frame.getlocal(0).__getattr__("iter_child_nodes").__call__(ts, frame.getlocal(1)));
        }
    }

    /**
     * Parses string, walks the tree to fill parents, then builds one dictionary per Call or Name
     * key of parents and returns the list. Other keys, such as Subscript nodes, add nothing.
     * Entries follow the dictionary's iteration order.
     */
    public PyObject main$6(PyFrame frame, ThreadState ts) {
        frame.setline(57);
        PyObject[] objects = Py.EmptyObjects;
        PyList res = new PyList(objects);
        Arrays.fill(objects, null);
        frame.setlocal(2, res);
        frame.setline(58);
        PyObject tree = frame.getglobal("ast").__getattr__("parse").__call__(ts, frame.getlocal(1));
        frame.setlocal(3, tree);
        frame.setline(59);
        frame.getlocal(0).__getattr__("walk").__call__(ts, frame.getlocal(3));
        frame.setline(61);
        // parent holds the next Subscript up the chain while a Name is processed.
        frame.setlocal(4, frame.getglobal("None"));
        frame.setline(62);
        PyObject nodes = frame.getlocal(0).__getattr__("parents").__iter__();
        while (true) {
            frame.setline(62);
            PyObject node = nodes.__iternext__();
            if (node == null) {
                frame.setline(79);
                PyObject result = frame.getlocal(2);
                frame.f_lasti = -1;
                return result;
            }
            frame.setlocal(5, node);
            frame.setline(63);
            PyObject[] entryItems = Py.EmptyObjects;
            PyDictionary entry = new PyDictionary(entryItems);
            Arrays.fill(entryItems, null);
            frame.setlocal(6, entry);
            frame.setline(64);
            // For a Call whose func has value and attr, such as obj.run(x), the entry is {"1":
            // "obj", "2": "run"}, and "1" is set only when that value has an id. A plain f(x) has
            // a Name func with no value, so an empty entry is appended.
            if (frame.getglobal("isinstance")
                    .__call__(ts, frame.getlocal(5), frame.getglobal("ast").__getattr__("Call")).__nonzero__()) {
                frame.setline(65);
                PyObject test = frame.getglobal("hasattr").__call__(ts, frame.getlocal(5).__getattr__("func"), valueAttr);
                if (test.__nonzero__()) {
                    test = frame.getglobal("hasattr").__call__(ts, frame.getlocal(5).__getattr__("func"), attrAttr);
                }
                if (test.__nonzero__()) {
                    frame.setline(66);
                    if (frame.getglobal("hasattr")
                            .__call__(ts, frame.getlocal(5).__getattr__("func").__getattr__("value"), nameAttr)
                            .__nonzero__()) {
                        frame.setline(67);
                        PyObject owner = frame.getlocal(5).__getattr__("func").__getattr__("value").__getattr__("id");
                        frame.getlocal(6).__setitem__(firstKey, owner);
                    }
                    frame.setline(68);
                    PyObject attr = frame.getlocal(5).__getattr__("func").__getattr__("attr");
                    frame.getlocal(6).__setitem__(secondKey, attr);
                }
                frame.setline(69);
                frame.getlocal(2).__getattr__("append").__call__(ts, frame.getlocal(6));
                continue;
            }
            frame.setline(70);
            if (frame.getglobal("isinstance")
                    .__call__(ts, frame.getlocal(5), frame.getglobal("ast").__getattr__("Name")).__nonzero__()) {
                // A Name's entry starts with its id under "1" and then climbs parents, adding each
                // Subscript's key under the next number. For a["x"]["y"], a maps to the inner
                // Subscript, which maps to the outer one, which maps to None, giving {"1": "a",
                // "2": "x", "3": "y"}.
                frame.setline(71);
                frame.setlocal(4, frame.getlocal(0).__getattr__("parents").__getitem__(frame.getlocal(5)));
                frame.setline(72);
                frame.setlocal(7, one);
                frame.setline(73);
                PyObject name = frame.getlocal(5).__getattr__("id");
                frame.getlocal(6).__setitem__(frame.getglobal("str").__call__(ts, frame.getlocal(7)), name);
                while (true) {
                    frame.setline(74);
                    // The loop stops on a falsy parent; the None stored for the top Subscript of a
                    // chain is what ends it.
                    if (!frame.getlocal(4).__nonzero__()) {
                        frame.setline(78);
                        frame.getlocal(2).__getattr__("append").__call__(ts, frame.getlocal(6));
                        break;
                    }
                    frame.setline(75);
                    frame.setlocal(7, frame.getlocal(7)._add(one));
                    frame.setline(76);
                    // Reads the key as slice.value.s, which needs each subscript to be an index
                    // holding a string literal.
                    PyObject key = frame.getlocal(4).__getattr__("slice").__getattr__("value").__getattr__("s");
                    frame.getlocal(6).__setitem__(frame.getglobal("str").__call__(ts, frame.getlocal(7)), key);
                    frame.setline(77);
                    frame.setlocal(4, frame.getlocal(0).__getattr__("parents").__getitem__(frame.getlocal(4)));
                }
            }
        }
    }

    /**
     * Builds the interned constants and one code object per function body. Each Py.newCode call
     * gets the argument count, the local names in slot order, the function name, and the index
     * that call_function routes back to the matching method.
     */
    public asttree$py(String filename) {
        self = this;
        sourceFile = PyString.fromInterned("/builds/ExampleFrontend/loyaltylib/domain-python/src/main/resources/com/example/discountmanagercore/python/Ast/asttree.py");
        nameAttr = PyString.fromInterned("id");
        walkDoc = PyString.fromInterned("\n        Recursively yield all child nodes of *node*, in no specified order.  This is\n        useful if you only want to modify nodes in place and don't care about the\n        context.\n        ");
        storeNodeDoc = PyString.fromInterned("");
        attrAttr = PyString.fromInterned("attr");
        moduleDoc = PyString.fromInterned("");
        iterChildNodesDoc = PyString.fromInterned("\n        Yield all direct child nodes of *node*, that is, all fields that are nodes\n        and all items of fields that are lists of nodes.\n        ");
        secondKey = PyString.fromInterned("2");
        valueAttr = PyString.fromInterned("value");
        firstKey = PyString.fromInterned("1");
        one = Py.newInteger(1);
        mainDefault = PyString.fromInterned("");
        f$0 = Py.newCode(0, new String[0], filename, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
        String[] moduleLevelvars = new String[0];
        AstParser$1 = Py.newCode(0, moduleLevelvars, filename, "AstParser", 11, false, false, self, 1, null, null, 0, 4096);
        String[] varnames = new String[]{"self"};
        __init__$2 = Py.newCode(1, varnames, filename, "__init__", 13, false, false, self, 2, null, null, 0, 4097);
        varnames = new String[]{"self", "field", "node"};
        storeNode$3 = Py.newCode(3, varnames, filename, "storeNode", 16, false, false, self, 3, null, null, 0, 4097);
        varnames = new String[]{"self", "node", "name", "field", "item"};
        // These slot names match the getlocal indexes in the generator body: 0 self, 1 node, 2
        // name, 3 field, 4 item.
        iter_child_nodes$4 = Py.newCode(2, varnames, filename, "iter_child_nodes", 28, false, false, self, 4, null, null, 0, 4129);
        varnames = new String[]{"self", "node", "deque", "todo"};
        walk$5 = Py.newCode(2, varnames, filename, "walk", 43, false, false, self, 5, null, null, 0, 4097);
        // main's slots 6 and 7 hold the per-node entry dictionary and the key counter.
        varnames = new String[]{"self", "string", "res", "obj", "parent", "node", "", ""};
        main$6 = Py.newCode(2, varnames, filename, "main", 56, false, false, self, 6, null, null, 0, 4097);
    }

    /**
     * Returns the module body code, which defines AstParser when it runs.
     */
    public PyCode getMain() {
        return f$0;
    }

    /**
     * Runs the module body as a script with the given arguments.
     */
    public static void main(String[] args) throws Exception {
        Py.runMain(CodeLoader.createSimpleBootstrap(new asttree$py("asttree$py").getMain()), args);
    }

    /**
     * Lets the runtime load this module by reflectively calling the constructor that takes a
     * filename.
     */
    public static CodeBootstrap getCodeBootstrap() {
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(asttree$py.class);
    }

    /**
     * Routes a code object's index to its method; an unknown index yields null.
     */
    public PyObject call_function(int i, PyFrame frame, ThreadState ts) {
        switch (i) {
            case 0:
                return this.f$0(frame, ts);
            case 1:
                return this.AstParser$1(frame, ts);
            case 2:
                return this.__init__$2(frame, ts);
            case 3:
                return this.storeNode$3(frame, ts);
            case 4:
                return this.iter_child_nodes$4(frame, ts);
            case 5:
                return this.walk$5(frame, ts);
            case 6:
                return this.main$6(frame, ts);
            default:
                return null;
        }
    }

    /**
     * Throws any Throwable without wrapping it. The unchecked cast to T lets checked exceptions
     * through, and the RuntimeException return type lets callers write throw rethrow$(...).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

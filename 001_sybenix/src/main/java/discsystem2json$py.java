/*
 * Converts a tree of source discount-configuration objects into sybenix domain objects inside the
 * Jython runtime, with PyFunctionTable dispatch routing each Python-level function to one Java
 * method here. The module body f$0 imports date and sybenix and binds every converter name in the
 * module namespace; converters then find each other and the domain classes by global name at call
 * time, so the module body must run before any converter is called. Conversion enters at
 * createCampaignGroup, which recurses into sub-groups and calls createDiscountCampaign, which
 * calls createDiscount for each discount. Variants are chosen by comparing a source object's class
 * name with interned string constants.
 */
import java.util.Arrays;

import org.python.compiler.APIVersion;
import org.python.compiler.MTime;
import org.python.core.CodeBootstrap;
import org.python.core.CodeLoader;
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyDictionary;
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

/**
 * Every constant and code object is a static field assigned in the constructor, so building a
 * second instance replaces the values every existing instance reads; self always ends up pointing
 * at the newest instance, and that instance is the table the code objects dispatch back into.
 */
@APIVersion(32) @MTime(1749642841000L)
public class discsystem2json$py extends PyFunctionTable implements PyRunnable {
   static discsystem2json$py self;
   /**
    * Interned strings that serve three roles: class-name tags compared against type(x).__name__ to
    * pick a variant, dictionary keys for condition template values, and the values of the module
    * table d.
    */
   static PyString DISCOUNT_RATE_PERCENT;
   static PyString DISCOUNT_RATE_PRICE;
   static PyString ALL;
   static PyString TYPE_KEY;
   static PyString DISCOUNT_RATE_SUM;
   static PyString FIRST;
   static PyString SIMPLE_OBJECT;
   static PyString DISCOUNT_CARD_CONDITION;
   static PyString LABEL_KEY;
   static PyString DISCOUNT_OBJECT_PAY;
   static PyString LAST;
   static PyString DISCOUNT_OBJECT_KIT;
   static PyString LEGACY_OBJECT;
   static PyString DISCOUNT_OBJECT_CHECK;
   static PyString DISCOUNT_OBJECT_POSITION;
   static PyString DISCOUNT_COUPON_CONDITION;
   static PyString DISCOUNT_RATE_CALCULATE;
   static PyString DISCOUNT_RATE_KIT;
   /**
    * MINUS_ONE is the id given to every new kit and kit object, ZERO is both the fixed
    * campaign-group id and the index used to reach a discount's first object, and THOUSAND divides
    * source timestamps before they reach date.fromtimestamp.
    */
   static PyInteger MINUS_ONE;
   static PyString DISCOUNT_RATE_KIT_ITEM;
   static PyString DEFAULT_VALUE_KEY;
   static PyString DISCOUNT_RATE_INDEX;
   static PyString MIN;
   static PyInteger THOUSAND;
   static PyString SOURCE_PATH;
   static PyString MAX;
   static PyString DISCOUNT_KIT_OBJECT;
   static PyString DISCOUNT_RATE_KIT_OBJECT;
   static PyString DISCOUNT_RATE_KIT_OBJECT_ITEM;
   static PyInteger FOUR;
   static PyInteger THREE;
   static PyInteger TWO;
   static PyInteger ONE;
   static PyInteger ZERO;
   /**
    * One code object per Python-level function plus f$0 for the module body; each is created with
    * a numeric id, and call_function maps that same id back to the Java method that runs it.
    */
   static PyCode f$0;
   static PyCode createDiscountKitItem$1;
   static PyCode createDiscountKitObjectItem$2;
   static PyCode createKit$3;
   static PyCode createKitObject$4;
   static PyCode findDiscountKitItem$5;
   static PyCode createKitDiscountRateItem$6;
   static PyCode createDiscountRate$7;
   static PyCode createDiscountCondition$8;
   static PyCode createDiscountObject$9;
   static PyCode createDiscount$10;
   static PyCode createDiscountCampaign$11;
   static PyCode createCampaignGroup$12;
   static PyCode createCoupon$13;
   static PyCode createCounter$14;
   static PyCode createGift$15;
   static PyCode createReport$16;
   static PyCode createPositionMark$17;

   /**
    * Runs the module body. In the module frame, setlocal writes into the module namespace, so the
    * imports, the table d and all seventeen functions become globals; every PyFunction shares
    * frame.f_globals, which is how later getglobal lookups inside the converters find them.
    */
   public PyObject f$0(PyFrame frame, ThreadState state) {
      frame.setline(3);
      String[] importNames = new String[]{"date"};
      // importFrom returns one object per requested name, in request order; element 0 is the date
      // class, whose fromtimestamp turns the campaign's source date values into dates.
      frame.setlocal("date", imp.importFrom("datetime", importNames, frame, -1)[0]);
      frame.setline(4);
      frame.setlocal("sybenix", imp.importOne("sybenix", frame, -1));
      frame.setline(6);
      // The array alternates key and value, so d maps 0 to "all", 1 to "first", 2 to "last", 3 to
      // "max" and 4 to "min".
      PyObject[] entries = new PyObject[]{ZERO, ALL, ONE, FIRST, TWO, LAST, THREE, MAX, FOUR, MIN};
      PyDictionary dictionary = new PyDictionary(entries);
      Arrays.fill(entries, (Object)null);
      frame.setlocal("d", dictionary);
      frame.setline(13);
      // Definition order does not matter for correctness: a converter body looks up other
      // converters with getglobal only when it runs, so createDiscountKitObjectItem may call
      // createDiscountCondition, which is bound later here. Py.EmptyObjects means none of these
      // functions has default argument values.
      frame.setlocal("createDiscountKitItem", new PyFunction(frame.f_globals, Py.EmptyObjects, createDiscountKitItem$1, (PyObject)null));
      frame.setline(36);
      frame.setlocal("createDiscountKitObjectItem", new PyFunction(frame.f_globals, Py.EmptyObjects, createDiscountKitObjectItem$2, (PyObject)null));
      frame.setline(53);
      frame.setlocal("createKit", new PyFunction(frame.f_globals, Py.EmptyObjects, createKit$3, (PyObject)null));
      frame.setline(72);
      frame.setlocal("createKitObject", new PyFunction(frame.f_globals, Py.EmptyObjects, createKitObject$4, (PyObject)null));
      frame.setline(93);
      frame.setlocal("findDiscountKitItem", new PyFunction(frame.f_globals, Py.EmptyObjects, findDiscountKitItem$5, (PyObject)null));
      frame.setline(103);
      frame.setlocal("createKitDiscountRateItem", new PyFunction(frame.f_globals, Py.EmptyObjects, createKitDiscountRateItem$6, (PyObject)null));
      frame.setline(118);
      frame.setlocal("createDiscountRate", new PyFunction(frame.f_globals, Py.EmptyObjects, createDiscountRate$7, (PyObject)null));
      frame.setline(156);
      frame.setlocal("createDiscountCondition", new PyFunction(frame.f_globals, Py.EmptyObjects, createDiscountCondition$8, (PyObject)null));
      frame.setline(178);
      frame.setlocal("createDiscountObject", new PyFunction(frame.f_globals, Py.EmptyObjects, createDiscountObject$9, (PyObject)null));
      frame.setline(213);
      frame.setlocal("createDiscount", new PyFunction(frame.f_globals, Py.EmptyObjects, createDiscount$10, (PyObject)null));
      frame.setline(257);
      frame.setlocal("createDiscountCampaign", new PyFunction(frame.f_globals, Py.EmptyObjects, createDiscountCampaign$11, (PyObject)null));
      frame.setline(349);
      frame.setlocal("createCampaignGroup", new PyFunction(frame.f_globals, Py.EmptyObjects, createCampaignGroup$12, (PyObject)null));
      frame.setline(376);
      frame.setlocal("createCoupon", new PyFunction(frame.f_globals, Py.EmptyObjects, createCoupon$13, (PyObject)null));
      frame.setline(384);
      frame.setlocal("createCounter", new PyFunction(frame.f_globals, Py.EmptyObjects, createCounter$14, (PyObject)null));
      frame.setline(393);
      frame.setlocal("createGift", new PyFunction(frame.f_globals, Py.EmptyObjects, createGift$15, (PyObject)null));
      frame.setline(402);
      frame.setlocal("createReport", new PyFunction(frame.f_globals, Py.EmptyObjects, createReport$16, (PyObject)null));
      frame.setline(408);
      frame.setlocal("createPositionMark", new PyFunction(frame.f_globals, Py.EmptyObjects, createPositionMark$17, (PyObject)null));
      frame.f_lasti = -1;
      return Py.None;
   }

   /**
    * Builds a KitItem from one source kit item held in local slot 0; slot 1 holds the new item.
    * The nested while(true) loops run one after another rather than inside each other: when a
    * loop's iterator is exhausted, its null branch starts the next loop, and only the last loop's
    * exhausted branch returns. The same pattern recurs in every converter below that walks several
    * collections.
    */
   public PyObject createDiscountKitItem$1(PyFrame frame, ThreadState state) {
      frame.setline(14);
      // The three list attributes are replaced with fresh empty lists before filling, so this item
      // never shares those lists with another KitItem.
      frame.setlocal(1, frame.getglobal("sybenix").__getattr__("domain").__getattr__("KitItem").__call__(state));
      frame.setline(15);
      PyObject[] codesElements = Py.EmptyObjects;
      PyList codes = new PyList(codesElements);
      Arrays.fill(codesElements, (Object)null);
      frame.getlocal(1).__setattr__("codes", codes);
      frame.setline(16);
      PyObject[] inventElements = Py.EmptyObjects;
      PyList inventOptions = new PyList(inventElements);
      Arrays.fill(inventElements, (Object)null);
      frame.getlocal(1).__setattr__("inventOptions", inventOptions);
      frame.setline(17);
      PyObject[] extendedElements = Py.EmptyObjects;
      PyList extendedOptions = new PyList(extendedElements);
      Arrays.fill(extendedElements, (Object)null);
      frame.getlocal(1).__setattr__("extendedOptions", extendedOptions);
      frame.setline(19);
      // Each goods code is appended in iteration order, so codes keeps the source order; an empty
      // goodsCode leaves codes empty.
      PyObject codeIterator = frame.getlocal(0).__getattr__("goodsCode").__iter__();

      while(true) {
         frame.setline(19);
         PyObject code = codeIterator.__iternext__();
         if (code == null) {
            frame.setline(22);
            PyObject optionIterator = frame.getlocal(0).__getattr__("goodsCode").__iter__();

            while(true) {
               frame.setline(22);
               PyObject option = optionIterator.__iternext__();
               if (option == null) {
                  frame.setline(27);
                  // Copies extendedOptions element by element into the KitItem's own list, so the
                  // KitItem's list is a different list object from the source's even though the
                  // elements are the same.
                  PyObject extendedIterator = frame.getlocal(0).__getattr__("extendedOptions").__iter__();

                  while(true) {
                     frame.setline(27);
                     PyObject extendedOption = extendedIterator.__iternext__();
                     if (extendedOption == null) {
                        frame.setline(31);
                        // Name and quantity are set only after all three loops finish; quantity
                        // takes its value from the source goodsCount.
                        PyObject name = frame.getlocal(0).__getattr__("name");
                        frame.getlocal(1).__setattr__("name", name);
                        frame.setline(32);
                        PyObject quantity = frame.getlocal(0).__getattr__("goodsCount");
                        frame.getlocal(1).__setattr__("quantity", quantity);
                        frame.setline(34);
                        PyObject result = frame.getlocal(1);
                        frame.f_lasti = -1;
                        return result;
                     }

                     frame.setlocal(3, extendedOption);
                     frame.setline(28);
                     frame.getlocal(1).__getattr__("extendedOptions").__getattr__("append").__call__(state, frame.getlocal(3));
                  }
               }

               frame.setlocal(2, option);
               frame.setline(23);
               frame.getlocal(1).__getattr__("inventOptions").__getattr__("append").__call__(state, frame.getlocal(2));
            }
         }

         frame.setlocal(2, code);
         frame.setline(20);
         frame.getlocal(1).__getattr__("codes").__getattr__("append").__call__(state, frame.getlocal(2));
      }
   }

   /**
    * Builds a KitObjectItem from one source item in local slot 0: catalog codes are copied in
    * order, name and quantity are set, and every source condition goes through
    * createDiscountCondition. The result is the item in slot 1, reached once the condition
    * iterator is exhausted.
    */
   public PyObject createDiscountKitObjectItem$2(PyFrame frame, ThreadState state) {
      frame.setline(37);
      frame.setlocal(1, frame.getglobal("sybenix").__getattr__("domain").__getattr__("KitObjectItem").__call__(state));
      frame.setline(38);
      PyObject[] catalogElements = Py.EmptyObjects;
      PyList catalogCodes = new PyList(catalogElements);
      Arrays.fill(catalogElements, (Object)null);
      frame.getlocal(1).__setattr__("catalogCodes", catalogCodes);
      frame.setline(40);
      PyObject codeIterator = frame.getlocal(0).__getattr__("goodsCode").__iter__();

      while(true) {
         frame.setline(40);
         PyObject code = codeIterator.__iternext__();
         if (code == null) {
            frame.setline(43);
            PyObject name = frame.getlocal(0).__getattr__("name");
            frame.getlocal(1).__setattr__("name", name);
            frame.setline(44);
            PyObject quantity = frame.getlocal(0).__getattr__("goodsCount");
            frame.getlocal(1).__setattr__("quantity", quantity);
            frame.setline(46);
            PyObject[] conditionElements = Py.EmptyObjects;
            PyList conditions = new PyList(conditionElements);
            Arrays.fill(conditionElements, (Object)null);
            frame.getlocal(1).__setattr__("conditions", conditions);
            frame.setline(47);
            // Conditions are converted one at a time and appended in source order, so
            // conditions[i] is the conversion of the source's i-th condition; an empty source list
            // gives an empty list.
            PyObject conditionIterator = frame.getlocal(0).__getattr__("conditions").__iter__();

            while(true) {
               frame.setline(47);
               PyObject condition = conditionIterator.__iternext__();
               if (condition == null) {
                  frame.setline(51);
                  PyObject result = frame.getlocal(1);
                  frame.f_lasti = -1;
                  return result;
               }

               frame.setlocal(3, condition);
               frame.setline(48);
               frame.setlocal(4, frame.getglobal("createDiscountCondition").__call__(state, frame.getlocal(3)));
               frame.setline(49);
               frame.getlocal(1).__getattr__("conditions").__getattr__("append").__call__(state, frame.getlocal(4));
            }
         }

         frame.setlocal(2, code);
         frame.setline(41);
         frame.getlocal(1).__getattr__("catalogCodes").__getattr__("append").__call__(state, frame.getlocal(2));
      }
   }

   /**
    * Builds a Kit from a source kit in slot 0: name and kittype are copied, maxtimes is filled in
    * or left None, id is set to -1, and each entry of listKitItems becomes a KitItem through
    * createDiscountKitItem.
    */
   public PyObject createKit$3(PyFrame frame, ThreadState state) {
      frame.setline(54);
      frame.setlocal(1, frame.getglobal("sybenix").__getattr__("domain").__getattr__("Kit").__call__(state));
      frame.setline(55);
      PyObject name = frame.getlocal(0).__getattr__("name");
      frame.getlocal(1).__setattr__("name", name);
      frame.setline(56);
      frame.setline(56);
      // An identity test against the True singleton, so only the exact True object selects None; a
      // truthy value such as 1 takes the other branch and copies maxtimes unchanged.
      PyObject notSpecified = frame.getlocal(0).__getattr__("maxTimesNotSpecified")._is(frame.getglobal("True"));
      PyObject maxTimes = notSpecified.__nonzero__() ? frame.getglobal("None") : frame.getlocal(0).__getattr__("maxtimes");
      frame.getlocal(1).__setattr__("maxtimes", maxTimes);
      frame.setline(57);
      // kittype is stored in string form; a None source value would therefore become the string
      // "None" rather than staying None.
      PyObject kitType = frame.getglobal("str").__call__(state, frame.getlocal(0).__getattr__("kittype"));
      frame.getlocal(1).__setattr__("kittype", kitType);
      frame.setline(58);
      PyObject[] itemElements = Py.EmptyObjects;
      PyList items = new PyList(itemElements);
      Arrays.fill(itemElements, (Object)null);
      frame.getlocal(1).__setattr__("items", items);
      frame.setline(59);
      PyInteger id = MINUS_ONE;
      frame.getlocal(1).__setattr__("id", id);
      frame.setline(63);
      PyObject[] listElements = Py.EmptyObjects;
      PyList list = new PyList(listElements);
      Arrays.fill(listElements, (Object)null);
      frame.setlocal(2, list);
      frame.setline(64);
      frame.setlocal(2, frame.getlocal(0).__getattr__("listKitItems"));
      frame.setline(66);
      // Items are appended in the order of listKitItems, so items[i] is the conversion of
      // listKitItems[i]. findDiscountKitItem depends on this: it finds an index in the source list
      // and reads the converted item at that same index.
      PyObject itemIterator = frame.getlocal(2).__iter__();

      while(true) {
         frame.setline(66);
         PyObject kitItem = itemIterator.__iternext__();
         if (kitItem == null) {
            frame.setline(70);
            PyObject result = frame.getlocal(1);
            frame.f_lasti = -1;
            return result;
         }

         frame.setlocal(3, kitItem);
         frame.setline(67);
         frame.setlocal(4, frame.getglobal("createDiscountKitItem").__call__(state, frame.getlocal(3)));
         frame.setline(68);
         frame.getlocal(1).__getattr__("items").__getattr__("append").__call__(state, frame.getlocal(4));
      }
   }

   /**
    * Builds a KitObject in the same way as createKit, but copies byTmc, cartesian and
    * distributeByCheck instead of kittype, and converts each entry of listKitItems through
    * createDiscountKitObjectItem.
    */
   public PyObject createKitObject$4(PyFrame frame, ThreadState state) {
      frame.setline(73);
      frame.setlocal(1, frame.getglobal("sybenix").__getattr__("domain").__getattr__("KitObject").__call__(state));
      frame.setline(74);
      PyObject name = frame.getlocal(0).__getattr__("name");
      frame.getlocal(1).__setattr__("name", name);
      frame.setline(75);
      frame.setline(75);
      // As in createKit, only the True object itself makes maxtimes None; any other value, truthy
      // or not, leaves maxtimes equal to the source's value.
      PyObject notSpecified = frame.getlocal(0).__getattr__("maxTimesNotSpecified")._is(frame.getglobal("True"));
      PyObject maxTimes = notSpecified.__nonzero__() ? frame.getglobal("None") : frame.getlocal(0).__getattr__("maxtimes");
      frame.getlocal(1).__setattr__("maxtimes", maxTimes);
      frame.setline(76);
      PyObject byTmc = frame.getlocal(0).__getattr__("byTmc");
      frame.getlocal(1).__setattr__("byTmc", byTmc);
      frame.setline(77);
      PyObject cartesian = frame.getlocal(0).__getattr__("cartesian");
      frame.getlocal(1).__setattr__("cartesian", cartesian);
      frame.setline(78);
      PyObject distributeByCheck = frame.getlocal(0).__getattr__("distributeByCheck");
      frame.getlocal(1).__setattr__("distributeByCheck", distributeByCheck);
      frame.setline(79);
      PyObject[] itemElements = Py.EmptyObjects;
      PyList items = new PyList(itemElements);
      Arrays.fill(itemElements, (Object)null);
      frame.getlocal(1).__setattr__("items", items);
      frame.setline(80);
      PyInteger id = MINUS_ONE;
      frame.getlocal(1).__setattr__("id", id);
      frame.setline(84);
      PyObject[] listElements = Py.EmptyObjects;
      PyList list = new PyList(listElements);
      Arrays.fill(listElements, (Object)null);
      frame.setlocal(2, list);
      frame.setline(85);
      frame.setlocal(2, frame.getlocal(0).__getattr__("listKitItems"));
      frame.setline(87);
      // Keeps the same index alignment between listKitItems and items that findDiscountKitItem
      // relies on for kit objects.
      PyObject itemIterator = frame.getlocal(2).__iter__();

      while(true) {
         frame.setline(87);
         PyObject kitItem = itemIterator.__iternext__();
         if (kitItem == null) {
            frame.setline(91);
            PyObject result = frame.getlocal(1);
            frame.f_lasti = -1;
            return result;
         }

         frame.setlocal(3, kitItem);
         frame.setline(88);
         frame.setlocal(4, frame.getglobal("createDiscountKitObjectItem").__call__(state, frame.getlocal(3)));
         frame.setline(89);
         frame.getlocal(1).__getattr__("items").__getattr__("append").__call__(state, frame.getlocal(4));
      }
   }

   /**
    * Takes a source discount (slot 0), the converted discount (slot 1) and a source kit entry
    * (slot 2). If the source discount's object is a kit, it finds the index of the first entry in
    * listKitItems that equals the target and returns the converted item at that index in
    * discount.objects[0].items. For example, with listKitItems [A, B, C] and target B, the index
    * is 1, so it returns objects[0].items[1], the conversion of B. It returns None when the object
    * is not a kit or no entry matches.
    */
   public PyObject findDiscountKitItem$5(PyFrame frame, ThreadState state) {
      frame.setline(94);
      frame.setlocal(3, frame.getlocal(0).__getattr__("discountObject"));
      frame.setline(95);
      // The second comparison runs only when the first fails, so either kit class name qualifies;
      // any other object type skips the search and returns None.
      PyObject isKit = frame.getglobal("type").__call__(state, frame.getlocal(3)).__getattr__("__name__")._eq(DISCOUNT_OBJECT_KIT);
      if (!isKit.__nonzero__()) {
         isKit = frame.getglobal("type").__call__(state, frame.getlocal(3)).__getattr__("__name__")._eq(DISCOUNT_KIT_OBJECT);
      }

      if (isKit.__nonzero__()) {
         frame.setline(96);
         PyObject itemIterator = frame.getglobal("enumerate").__call__(state, frame.getlocal(3).__getattr__("listKitItems")).__iter__();
         PyObject matches;
         do {
            frame.setline(96);
            PyObject entry = itemIterator.__iternext__();
            if (entry == null) {
               frame.setline(99);
               PyObject none = frame.getglobal("None");
               frame.f_lasti = -1;
               return none;
            }

            // enumerate yields (index, item) pairs; the index goes to slot 4 and the item to slot
            // 5.
            PyObject[] pair = Py.unpackSequence(entry, 2);
            frame.setlocal(4, pair[0]);
            frame.setlocal(5, pair[1]);
            frame.setline(97);
            // Matching uses ==, not identity, so when several entries are equal the first one wins
            // and its index is used.
            matches = frame.getlocal(2)._eq(frame.getlocal(5));
         } while (!matches.__nonzero__());

         frame.setline(98);
         // Reads objects[0], which createDiscount appends before it converts the discount rate or
         // counters; called before that, the lookup would find no first object to index.
         PyObject found = frame.getlocal(1).__getattr__("objects").__getitem__(ZERO).__getattr__("items").__getitem__(frame.getlocal(4));
         frame.f_lasti = -1;
         return found;
      }

      frame.setline(99);
      PyObject none = frame.getglobal("None");
      frame.f_lasti = -1;
      return none;
   }

   /**
    * Takes a source discount, the converted discount and a source rate-kit item. The class name of
    * the rate item decides which getter supplies the kit entry to resolve; in both matched cases,
    * the kit item comes from findDiscountKitItem and the nested rate from a recursive
    * createDiscountRate. Any other class yields None.
    */
   public PyObject createKitDiscountRateItem$6(PyFrame frame, ThreadState state) {
      frame.setline(104);
      frame.setlocal(3, frame.getglobal("sybenix").__getattr__("domain").__getattr__("KitDiscountRateItem").__call__(state));
      frame.setline(106);
      PyObject isKitObjectItem = frame.getglobal("type").__call__(state, frame.getlocal(2)).__getattr__("__name__")._eq(DISCOUNT_RATE_KIT_OBJECT_ITEM);
      if (isKitObjectItem.__nonzero__()) {
         frame.setline(107);
         // kitItem is None when the lookup fails, for example when the source discount's object is
         // not a kit or the kit entry is not in listKitItems.
         PyObject kitItem = frame.getglobal("findDiscountKitItem").__call__(state, frame.getlocal(0), frame.getlocal(1), frame.getlocal(2).__getattr__("getDiscountKitObjectItem").__call__(state));
         frame.getlocal(3).__setattr__("kitItem", kitItem);
         frame.setline(108);
         // The nested rate is converted with the same source and converted discount, so a kit rate
         // inside a kit rate resolves its items against the same objects[0].
         PyObject discountRate = frame.getglobal("createDiscountRate").__call__(state, frame.getlocal(0), frame.getlocal(1), frame.getlocal(2).__getattr__("getDiscountRate").__call__(state));
         frame.getlocal(3).__setattr__("discountRate", discountRate);
      } else {
         frame.setline(110);
         PyObject isKitItem = frame.getglobal("type").__call__(state, frame.getlocal(2)).__getattr__("__name__")._eq(DISCOUNT_RATE_KIT_ITEM);
         if (isKitItem.__nonzero__()) {
            frame.setline(111);
            PyObject kitItem = frame.getglobal("findDiscountKitItem").__call__(state, frame.getlocal(0), frame.getlocal(1), frame.getlocal(2).__getattr__("getDiscountObjectKitItem").__call__(state));
            frame.getlocal(3).__setattr__("kitItem", kitItem);
            frame.setline(112);
            PyObject discountRate = frame.getglobal("createDiscountRate").__call__(state, frame.getlocal(0), frame.getlocal(1), frame.getlocal(2).__getattr__("getDiscountRate").__call__(state));
            frame.getlocal(3).__setattr__("discountRate", discountRate);
         } else {
            frame.setline(114);
            // The KitDiscountRateItem built at the start is dropped here and None is returned in
            // its place.
            frame.setlocal(3, frame.getglobal("None"));
         }
      }

      frame.setline(116);
      PyObject result = frame.getlocal(3);
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Chooses a rate variant from the class name of the source rate in slot 2, tested in a fixed
    * order: percent, calculate, sum, price, kit or kit object, then index. The source and
    * converted discounts in slots 0 and 1 are used only to resolve kit items. For example, a
    * DiscountRatePercent source whose getDiscountValue returns a decimal 12.5 gives a
    * PercentDiscountRate with value 12.5 as a float. An unmatched class name returns None.
    */
   public PyObject createDiscountRate$7(PyFrame frame, ThreadState state) {
      frame.setline(120);
      PyObject isPercent = frame.getglobal("type").__call__(state, frame.getlocal(2)).__getattr__("__name__")._eq(DISCOUNT_RATE_PERCENT);
      if (isPercent.__nonzero__()) {
         frame.setline(121);
         frame.setlocal(3, frame.getglobal("sybenix").__getattr__("domain").__getattr__("PercentDiscountRate").__call__(state));
         frame.setline(122);
         // doubleValue turns the source number into a Python float, so any precision beyond a
         // double is lost for percent, sum and price rates.
         PyObject value = frame.getlocal(2).__getattr__("getDiscountValue").__call__(state).__getattr__("doubleValue").__call__(state);
         frame.getlocal(3).__setattr__("value", value);
         frame.setline(123);
         PyObject result = frame.getlocal(3);
         frame.f_lasti = -1;
         return result;
      }

      frame.setline(125);
      PyObject isCalculate = frame.getglobal("type").__call__(state, frame.getlocal(2)).__getattr__("__name__")._eq(DISCOUNT_RATE_CALCULATE);
      if (isCalculate.__nonzero__()) {
         frame.setline(126);
         frame.setlocal(3, frame.getglobal("sybenix").__getattr__("domain").__getattr__("CalculateDiscountRate").__call__(state));
         frame.setline(127);
         // Calculate rates keep the value object exactly as getDiscountValue returns it, with no
         // float conversion, and also copy the rate type into the type attribute.
         PyObject value = frame.getlocal(2).__getattr__("getDiscountValue").__call__(state);
         frame.getlocal(3).__setattr__("value", value);
         frame.setline(128);
         PyObject rateType = frame.getlocal(2).__getattr__("getDiscountRateType").__call__(state);
         frame.getlocal(3).__setattr__("type", rateType);
         frame.setline(129);
         PyObject result = frame.getlocal(3);
         frame.f_lasti = -1;
         return result;
      }

      frame.setline(131);
      PyObject isSum = frame.getglobal("type").__call__(state, frame.getlocal(2)).__getattr__("__name__")._eq(DISCOUNT_RATE_SUM);
      if (isSum.__nonzero__()) {
         frame.setline(132);
         frame.setlocal(3, frame.getglobal("sybenix").__getattr__("domain").__getattr__("SumDiscountRate").__call__(state));
         frame.setline(133);
         PyObject value = frame.getlocal(2).__getattr__("getDiscountValue").__call__(state).__getattr__("doubleValue").__call__(state);
         frame.getlocal(3).__setattr__("value", value);
         frame.setline(134);
         PyObject result = frame.getlocal(3);
         frame.f_lasti = -1;
         return result;
      }

      frame.setline(135);
      PyObject isPrice = frame.getglobal("type").__call__(state, frame.getlocal(2)).__getattr__("__name__")._eq(DISCOUNT_RATE_PRICE);
      if (isPrice.__nonzero__()) {
         frame.setline(136);
         frame.setlocal(3, frame.getglobal("sybenix").__getattr__("domain").__getattr__("PriceDiscountRate").__call__(state));
         frame.setline(137);
         PyObject value = frame.getlocal(2).__getattr__("getDiscountValue").__call__(state).__getattr__("doubleValue").__call__(state);
         frame.getlocal(3).__setattr__("value", value);
         frame.setline(138);
         PyObject result = frame.getlocal(3);
         frame.f_lasti = -1;
         return result;
      }

      frame.setline(140);
      // Either kit class name takes the kit branch; unlike the other branches, this one leaves the
      // loop and returns through the shared return at the end.
      PyObject isKit = frame.getglobal("type").__call__(state, frame.getlocal(2)).__getattr__("__name__")._eq(DISCOUNT_RATE_KIT);
      if (!isKit.__nonzero__()) {
         isKit = frame.getglobal("type").__call__(state, frame.getlocal(2)).__getattr__("__name__")._eq(DISCOUNT_RATE_KIT_OBJECT);
      }

      if (isKit.__nonzero__()) {
         frame.setline(141);
         frame.setlocal(3, frame.getglobal("sybenix").__getattr__("domain").__getattr__("KitDiscountRate").__call__(state));
         frame.setline(142);
         PyObject[] itemElements = Py.EmptyObjects;
         PyList items = new PyList(itemElements);
         Arrays.fill(itemElements, (Object)null);
         frame.getlocal(3).__setattr__("items", items);
         frame.setline(143);
         // Every entry of kitItems is converted and appended, including entries that
         // createKitDiscountRateItem turns into None, so items keeps the same length as kitItems.
         PyObject itemIterator = frame.getlocal(2).__getattr__("kitItems").__iter__();

         while(true) {
            frame.setline(143);
            PyObject rateItem = itemIterator.__iternext__();
            if (rateItem == null) {
               break;
            }

            frame.setlocal(4, rateItem);
            frame.setline(145);
            frame.setlocal(5, frame.getglobal("createKitDiscountRateItem").__call__(state, frame.getlocal(0), frame.getlocal(1), frame.getlocal(4)));
            frame.setline(146);
            frame.getlocal(3).__getattr__("items").__getattr__("append").__call__(state, frame.getlocal(5));
         }
      } else {
         frame.setline(148);
         PyObject isIndex = frame.getglobal("type").__call__(state, frame.getlocal(2)).__getattr__("__name__")._eq(DISCOUNT_RATE_INDEX);
         if (isIndex.__nonzero__()) {
            frame.setline(149);
            frame.setlocal(3, frame.getglobal("sybenix").__getattr__("domain").__getattr__("IndexDiscountRate").__call__(state));
            frame.setline(150);
            // Index rates, like calculate rates, keep the raw value object.
            PyObject value = frame.getlocal(2).__getattr__("getDiscountValue").__call__(state);
            frame.getlocal(3).__setattr__("value", value);
            frame.setline(151);
            PyObject result = frame.getlocal(3);
            frame.f_lasti = -1;
            return result;
         }

         frame.setline(153);
         // Reached only when no class name matched; the caller stores this None as the rate.
         frame.setlocal(3, frame.getglobal("None"));
      }

      frame.setline(154);
      PyObject result = frame.getlocal(3);
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Converts one source condition: the class name picks a card, coupon or plain
    * DiscountCondition, then condition and description are copied. If the source has a template,
    * its specification and definition are copied and each template value becomes a dictionary with
    * label, type and defaultValue keys.
    */
   public PyObject createDiscountCondition$8(PyFrame frame, ThreadState state) {
      frame.setline(157);
      PyObject isCard = frame.getglobal("type").__call__(state, frame.getlocal(0)).__getattr__("__name__")._eq(DISCOUNT_CARD_CONDITION);
      if (isCard.__nonzero__()) {
         frame.setline(158);
         frame.setlocal(1, frame.getglobal("sybenix").__getattr__("domain").__getattr__("DiscountCardCondition").__call__(state));
      } else {
         frame.setline(159);
         PyObject isCoupon = frame.getglobal("type").__call__(state, frame.getlocal(0)).__getattr__("__name__")._eq(DISCOUNT_COUPON_CONDITION);
         if (isCoupon.__nonzero__()) {
            frame.setline(160);
            frame.setlocal(1, frame.getglobal("sybenix").__getattr__("domain").__getattr__("DiscountCouponCondition").__call__(state));
         } else {
            frame.setline(162);
            frame.setlocal(1, frame.getglobal("sybenix").__getattr__("domain").__getattr__("DiscountCondition").__call__(state));
         }
      }

      frame.setline(163);
      PyObject condition = frame.getlocal(0).__getattr__("condition");
      frame.getlocal(1).__setattr__("condition", condition);
      frame.setline(164);
      PyObject description = frame.getlocal(0).__getattr__("description");
      frame.getlocal(1).__setattr__("description", description);
      frame.setline(166);
      // The template is tested for truth, so None skips the whole block and leaves specification,
      // definition and templateValues as the domain class created them.
      if (frame.getlocal(0).__getattr__("template").__nonzero__()) {
         frame.setline(167);
         PyObject specification = frame.getlocal(0).__getattr__("template").__getattr__("specification");
         frame.getlocal(1).__setattr__("specification", specification);
         frame.setline(168);
         PyObject definition = frame.getlocal(0).__getattr__("template").__getattr__("definition");
         frame.getlocal(1).__setattr__("definition", definition);
         frame.setline(169);
         PyObject valueIterator = frame.getlocal(0).__getattr__("template").__getattr__("values").__iter__();

         while(true) {
            frame.setline(169);
            PyObject value = valueIterator.__iternext__();
            if (value == null) {
               break;
            }

            frame.setlocal(2, value);
            frame.setline(170);
            // A new dictionary is built on each pass, so each template value gets its own entry
            // rather than all entries sharing one dictionary.
            PyObject[] entries = Py.EmptyObjects;
            PyDictionary tempValue = new PyDictionary(entries);
            Arrays.fill(entries, (Object)null);
            frame.setlocal(3, tempValue);
            frame.setline(171);
            PyObject label = frame.getlocal(2).__getattr__("label");
            frame.getlocal(3).__setitem__(LABEL_KEY, label);
            frame.setline(172);
            PyObject valueType = frame.getlocal(2).__getattr__("type");
            frame.getlocal(3).__setitem__(TYPE_KEY, valueType);
            frame.setline(173);
            PyObject defaultValue = frame.getlocal(2).__getattr__("defaultValue");
            frame.getlocal(3).__setitem__(DEFAULT_VALUE_KEY, defaultValue);
            frame.setline(174);
            // Appends to templateValues on the new condition; this function never creates that
            // list, so it must already exist on the condition object.
            frame.getlocal(1).__getattr__("templateValues").__getattr__("append").__call__(state, frame.getlocal(3));
         }
      }

      frame.setline(176);
      PyObject result = frame.getlocal(1);
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Converts the source discount object according to its class name. Position, check, legacy and
    * simple objects are built by passing an empty dictionary to the domain class, kits go through
    * createKit or createKitObject, and pay objects are built from the source code. The result
    * starts as None, so an unmatched class name returns None.
    */
   public PyObject createDiscountObject$9(PyFrame frame, ThreadState state) {
      frame.setline(179);
      frame.setlocal(1, frame.getglobal("None"));
      frame.setline(180);
      PyObject isPosition = frame.getglobal("type").__call__(state, frame.getlocal(0)).__getattr__("__name__")._eq(DISCOUNT_OBJECT_POSITION);
      if (isPosition.__nonzero__()) {
         frame.setline(181);
         PyObject[] entries = Py.EmptyObjects;
         PyDictionary data = new PyDictionary(entries);
         Arrays.fill(entries, (Object)null);
         frame.setlocal(2, data);
         frame.setline(182);
         frame.setlocal(1, frame.getglobal("sybenix").__getattr__("domain").__getattr__("PositionObject").__call__(state, frame.getlocal(2)));
      } else {
         frame.setline(184);
         PyObject isCheck = frame.getglobal("type").__call__(state, frame.getlocal(0)).__getattr__("__name__")._eq(DISCOUNT_OBJECT_CHECK);
         if (isCheck.__nonzero__()) {
            frame.setline(185);
            PyObject[] entries = Py.EmptyObjects;
            PyDictionary data = new PyDictionary(entries);
            Arrays.fill(entries, (Object)null);
            frame.setlocal(2, data);
            frame.setline(186);
            frame.setlocal(1, frame.getglobal("sybenix").__getattr__("domain").__getattr__("CheckObject").__call__(state, frame.getlocal(2)));
         } else {
            frame.setline(188);
            PyObject isKit = frame.getglobal("type").__call__(state, frame.getlocal(0)).__getattr__("__name__")._eq(DISCOUNT_OBJECT_KIT);
            if (isKit.__nonzero__()) {
               frame.setline(189);
               frame.setlocal(1, frame.getglobal("createKit").__call__(state, frame.getlocal(0)));
            } else {
               frame.setline(193);
               PyObject isKitObject = frame.getglobal("type").__call__(state, frame.getlocal(0)).__getattr__("__name__")._eq(DISCOUNT_KIT_OBJECT);
               if (isKitObject.__nonzero__()) {
                  frame.setline(194);
                  frame.setlocal(1, frame.getglobal("createKitObject").__call__(state, frame.getlocal(0)));
               } else {
                  frame.setline(198);
                  PyObject isPay = frame.getglobal("type").__call__(state, frame.getlocal(0)).__getattr__("__name__")._eq(DISCOUNT_OBJECT_PAY);
                  if (isPay.__nonzero__()) {
                     frame.setline(199);
                     // For pay objects, the source code value is passed to the PayObject
                     // constructor in place of the empty dictionary the other variants receive.
                     frame.setlocal(2, frame.getlocal(0).__getattr__("code"));
                     frame.setline(200);
                     frame.setlocal(1, frame.getglobal("sybenix").__getattr__("domain").__getattr__("PayObject").__call__(state, frame.getlocal(2)));
                  } else {
                     frame.setline(202);
                     PyObject isLegacy = frame.getglobal("type").__call__(state, frame.getlocal(0)).__getattr__("__name__")._eq(LEGACY_OBJECT);
                     if (isLegacy.__nonzero__()) {
                        frame.setline(203);
                        PyObject[] entries = Py.EmptyObjects;
                        PyDictionary data = new PyDictionary(entries);
                        Arrays.fill(entries, (Object)null);
                        frame.setlocal(2, data);
                        frame.setline(204);
                        frame.setlocal(1, frame.getglobal("sybenix").__getattr__("domain").__getattr__("LegacyObject").__call__(state, frame.getlocal(2)));
                     } else {
                        frame.setline(206);
                        PyObject isSimple = frame.getglobal("type").__call__(state, frame.getlocal(0)).__getattr__("__name__")._eq(SIMPLE_OBJECT);
                        if (isSimple.__nonzero__()) {
                           frame.setline(207);
                           PyObject[] entries = Py.EmptyObjects;
                           PyDictionary data = new PyDictionary(entries);
                           Arrays.fill(entries, (Object)null);
                           frame.setlocal(2, data);
                           frame.setline(208);
                           frame.setlocal(1, frame.getglobal("sybenix").__getattr__("domain").__getattr__("SimpleObject").__call__(state, frame.getlocal(2)));
                        }
                     }
                  }
               }
            }
         }
      }

      frame.setline(211);
      PyObject result = frame.getlocal(1);
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Builds a Discount attached to its parent campaign (slot 1) from a source discount (slot 0).
    * The order matters: the single discount object goes in first, then conditions, then the rate,
    * because kit rates and counter rates look up converted kit items in objects[0]. Coupons,
    * counters, gifts, reports and marks follow, each converted in source order into a fresh list.
    */
   public PyObject createDiscount$10(PyFrame frame, ThreadState state) {
      frame.setline(214);
      PyObject discountClass = frame.getglobal("sybenix").__getattr__("domain").__getattr__("Discount");
      PyObject[] args = new PyObject[]{frame.getlocal(1)};
      String[] keywords = new String[]{"campaign"};
      // The parent campaign is passed as the campaign keyword argument, so the Discount has its
      // campaign at construction time, before any other field is set.
      PyObject created = discountClass.__call__(state, args, keywords);
      frame.setlocal(2, created);
      frame.setline(215);
      // int() is applied to the id, so an id that cannot be converted to an integer raises here
      // and stops the conversion.
      PyObject id = frame.getglobal("int").__call__(state, frame.getlocal(0).__getattr__("id"));
      frame.getlocal(2).__setattr__("id", id);
      frame.setline(216);
      PyObject name = frame.getlocal(0).__getattr__("name");
      frame.getlocal(2).__setattr__("name", name);
      frame.setline(217);
      PyObject[] objectElements = Py.EmptyObjects;
      PyList objects = new PyList(objectElements);
      Arrays.fill(objectElements, (Object)null);
      // objects is replaced with a new empty list just before the one object is appended, so
      // objects always has exactly one entry here, and index 0 is the converted object of this
      // discount.
      frame.getlocal(2).__setattr__("objects", objects);
      frame.setline(218);
      PyObject[] conditionElements = Py.EmptyObjects;
      PyList conditions = new PyList(conditionElements);
      Arrays.fill(conditionElements, (Object)null);
      frame.getlocal(2).__setattr__("conditions", conditions);
      frame.setline(219);
      PyObject clientText = frame.getlocal(0).__getattr__("clientText");
      frame.getlocal(2).__setattr__("clientText", clientText);
      frame.setline(220);
      PyObject clientDisplayText = frame.getlocal(0).__getattr__("clientDisplayText");
      frame.getlocal(2).__setattr__("clientDisplayText", clientDisplayText);
      frame.setline(221);
      PyObject cashText = frame.getlocal(0).__getattr__("cashText");
      frame.getlocal(2).__setattr__("cashText", cashText);
      frame.setline(222);
      PyObject showCashText = frame.getlocal(0).__getattr__("showCashTextToConsultant");
      frame.getlocal(2).__setattr__("showCashTextToConsultant", showCashText);
      frame.setline(223);
      frame.setlocal(3, frame.getlocal(0).__getattr__("discountObject"));
      frame.setline(224);
      frame.setlocal(4, frame.getglobal("createDiscountObject").__call__(state, frame.getlocal(3)));
      frame.setline(225);
      // Appended even when createDiscountObject returned None; objects then holds None, and a
      // later kit lookup only reads it after confirming that the source object is a kit.
      frame.getlocal(2).__getattr__("objects").__getattr__("append").__call__(state, frame.getlocal(4));
      frame.setline(226);
      PyObject conditionIterator = frame.getlocal(0).__getattr__("discountConditions").__iter__();

      while(true) {
         frame.setline(226);
         PyObject condition = conditionIterator.__iternext__();
         if (condition == null) {
            frame.setline(230);
            frame.setlocal(7, frame.getlocal(0).__getattr__("discountRate"));
            frame.setline(231);
            // The rate is converted only after the object is in place, so
            // createKitDiscountRateItem can reach objects[0].items.
            frame.setlocal(8, frame.getglobal("createDiscountRate").__call__(state, frame.getlocal(0), frame.getlocal(2), frame.getlocal(7)));
            frame.setline(232);
            PyObject discountRate = frame.getlocal(8);
            frame.getlocal(2).__setattr__("discountRate", discountRate);
            frame.setline(233);
            PyObject minPriceIgnored = frame.getlocal(0).__getattr__("minPriceIgnored");
            frame.getlocal(2).__setattr__("minPriceIgnored", minPriceIgnored);
            frame.setline(234);
            PyObject active = frame.getlocal(0).__getattr__("active");
            frame.getlocal(2).__setattr__("active", active);
            frame.setline(235);
            PyObject[] couponElements = Py.EmptyObjects;
            PyList coupons = new PyList(couponElements);
            Arrays.fill(couponElements, (Object)null);
            frame.getlocal(2).__setattr__("coupons", coupons);
            frame.setline(236);
            PyObject couponIterator = frame.getlocal(0).__getattr__("coupons").__iter__();

            while(true) {
               frame.setline(236);
               PyObject coupon = couponIterator.__iternext__();
               if (coupon == null) {
                  frame.setline(239);
                  PyObject[] counterElements = Py.EmptyObjects;
                  PyList counters = new PyList(counterElements);
                  Arrays.fill(counterElements, (Object)null);
                  frame.getlocal(2).__setattr__("counters", counters);
                  frame.setline(240);
                  PyObject counterIterator = frame.getlocal(0).__getattr__("counters").__iter__();

                  while(true) {
                     frame.setline(240);
                     PyObject counter = counterIterator.__iternext__();
                     if (counter == null) {
                        frame.setline(243);
                        PyObject[] giftElements = Py.EmptyObjects;
                        PyList gifts = new PyList(giftElements);
                        Arrays.fill(giftElements, (Object)null);
                        frame.getlocal(2).__setattr__("gifts", gifts);
                        frame.setline(244);
                        PyObject giftIterator = frame.getlocal(0).__getattr__("gifts").__iter__();

                        while(true) {
                           frame.setline(244);
                           PyObject gift = giftIterator.__iternext__();
                           if (gift == null) {
                              frame.setline(247);
                              PyObject[] reportElements = Py.EmptyObjects;
                              PyList reports = new PyList(reportElements);
                              Arrays.fill(reportElements, (Object)null);
                              frame.getlocal(2).__setattr__("reports", reports);
                              frame.setline(248);
                              PyObject reportIterator = frame.getlocal(0).__getattr__("reports").__iter__();

                              while(true) {
                                 frame.setline(248);
                                 PyObject report = reportIterator.__iternext__();
                                 if (report == null) {
                                    frame.setline(251);
                                    PyObject[] markElements = Py.EmptyObjects;
                                    PyList discountMarks = new PyList(markElements);
                                    Arrays.fill(markElements, (Object)null);
                                    frame.getlocal(2).__setattr__("discountMarks", discountMarks);
                                    frame.setline(252);
                                    PyObject markIterator = frame.getlocal(0).__getattr__("discountMarks").__iter__();

                                    while(true) {
                                       frame.setline(252);
                                       PyObject mark = markIterator.__iternext__();
                                       if (mark == null) {
                                          frame.setline(255);
                                          PyObject result = frame.getlocal(2);
                                          frame.f_lasti = -1;
                                          return result;
                                       }

                                       frame.setlocal(17, mark);
                                       frame.setline(253);
                                       frame.setlocal(18, frame.getglobal("createPositionMark").__call__(state, frame.getlocal(17)));
                                       frame.setline(254);
                                       frame.getlocal(2).__getattr__("discountMarks").__getattr__("append").__call__(state, frame.getlocal(18));
                                    }
                                 }

                                 frame.setlocal(15, report);
                                 frame.setline(249);
                                 frame.setlocal(16, frame.getglobal("createReport").__call__(state, frame.getlocal(15)));
                                 frame.setline(250);
                                 frame.getlocal(2).__getattr__("reports").__getattr__("append").__call__(state, frame.getlocal(16));
                              }
                           }

                           frame.setlocal(13, gift);
                           frame.setline(245);
                           frame.setlocal(14, frame.getglobal("createGift").__call__(state, frame.getlocal(13)));
                           frame.setline(246);
                           frame.getlocal(2).__getattr__("gifts").__getattr__("append").__call__(state, frame.getlocal(14));
                        }
                     }

                     frame.setlocal(11, counter);
                     frame.setline(241);
                     // Counters receive the source and converted discount as well, because a
                     // counter's rate may be a kit rate that must be resolved against this
                     // discount's objects[0].
                     frame.setlocal(12, frame.getglobal("createCounter").__call__(state, frame.getlocal(11), frame.getlocal(0), frame.getlocal(2)));
                     frame.setline(242);
                     frame.getlocal(2).__getattr__("counters").__getattr__("append").__call__(state, frame.getlocal(12));
                  }
               }

               frame.setlocal(9, coupon);
               frame.setline(237);
               frame.setlocal(10, frame.getglobal("createCoupon").__call__(state, frame.getlocal(9)));
               frame.setline(238);
               frame.getlocal(2).__getattr__("coupons").__getattr__("append").__call__(state, frame.getlocal(10));
            }
         }

         frame.setlocal(5, condition);
         frame.setline(227);
         frame.setlocal(6, frame.getglobal("createDiscountCondition").__call__(state, frame.getlocal(5)));
         frame.setline(228);
         frame.getlocal(2).__getattr__("conditions").__getattr__("append").__call__(state, frame.getlocal(6));
      }
   }

   /**
    * Builds a DiscountCampaign from a source campaign (slot 0) under its parent group (slot 1).
    * Scalar fields are copied, lists and the qualifier set are rebuilt, optional dates are filled
    * from the source's getters, and tag groups are copied; the campaign's discounts are converted
    * last. Each missing optional field has its own default: an empty list, None or an empty set.
    */
   public PyObject createDiscountCampaign$11(PyFrame frame, ThreadState state) {
      frame.setline(258);
      frame.setlocal(2, frame.getglobal("sybenix").__getattr__("domain").__getattr__("DiscountCampaign").__call__(state));
      frame.setline(259);
      PyObject id = frame.getglobal("int").__call__(state, frame.getlocal(0).__getattr__("id"));
      frame.getlocal(2).__setattr__("id", id);
      frame.setline(260);
      PyObject parent = frame.getlocal(1);
      frame.getlocal(2).__setattr__("parent", parent);
      frame.setline(261);
      PyObject name = frame.getlocal(0).__getattr__("name");
      frame.getlocal(2).__setattr__("name", name);
      frame.setline(262);
      PyObject active = frame.getlocal(0).__getattr__("active");
      frame.getlocal(2).__setattr__("active", active);
      frame.setline(263);
      PyObject priority = frame.getlocal(0).__getattr__("priority");
      frame.getlocal(2).__setattr__("priority", priority);
      frame.setline(265);
      PyObject beginTime = frame.getlocal(0).__getattr__("beginTime");
      frame.getlocal(2).__setattr__("beginTime", beginTime);
      frame.setline(266);
      PyObject endTime = frame.getlocal(0).__getattr__("endTime");
      frame.getlocal(2).__setattr__("endTime", endTime);
      frame.setline(267);
      PyObject[] dayElements = Py.EmptyObjects;
      PyList daysOfWeek = new PyList(dayElements);
      Arrays.fill(dayElements, (Object)null);
      frame.getlocal(2).__setattr__("daysOfWeek", daysOfWeek);
      frame.setline(268);
      // A None daysOfWeek leaves the empty list assigned just above, while an empty source list
      // gives the same result.
      PyObject hasDays = frame.getlocal(0).__getattr__("daysOfWeek")._ne(frame.getglobal("None"));
      if (hasDays.__nonzero__()) {
         frame.setline(269);
         PyObject dayIterator = frame.getlocal(0).__getattr__("daysOfWeek").__iter__();

         while(true) {
            frame.setline(269);
            PyObject day = dayIterator.__iternext__();
            if (day == null) {
               break;
            }

            frame.setlocal(3, day);
            frame.setline(270);
            frame.getlocal(2).__getattr__("daysOfWeek").__getattr__("append").__call__(state, frame.getlocal(3));
         }
      }

      frame.setline(272);
      // Unlike daysOfWeek, a None labels source sets labels to None, not to an empty list.
      PyObject hasLabels = frame.getlocal(0).__getattr__("labels")._ne(frame.getglobal("None"));
      if (hasLabels.__nonzero__()) {
         frame.setline(273);
         PyObject[] labelElements = Py.EmptyObjects;
         PyList labels = new PyList(labelElements);
         Arrays.fill(labelElements, (Object)null);
         frame.getlocal(2).__setattr__("labels", labels);
         frame.setline(274);
         PyObject labelIterator = frame.getlocal(0).__getattr__("labels").__iter__();

         while(true) {
            frame.setline(274);
            PyObject label = labelIterator.__iternext__();
            if (label == null) {
               break;
            }

            frame.setlocal(4, label);
            frame.setline(275);
            frame.getlocal(2).__getattr__("labels").__getattr__("append").__call__(state, frame.getlocal(4));
         }
      } else {
         frame.setline(277);
         PyObject noLabels = frame.getglobal("None");
         frame.getlocal(2).__setattr__("labels", noLabels);
      }

      frame.setline(279);
      // Qualifiers are stored as a set of strings, so values with the same string form collapse
      // into one entry; for example, 5 and "5" both become "5". A None source gives an empty set,
      // and iteration order is not kept.
      PyObject hasQualifiers = frame.getlocal(0).__getattr__("qualifiers")._ne(frame.getglobal("None"));
      if (hasQualifiers.__nonzero__()) {
         frame.setline(280);
         PyObject qualifiers = frame.getglobal("set").__call__(state);
         frame.getlocal(2).__setattr__("qualifiers", qualifiers);
         frame.setline(281);
         PyObject qualifierIterator = frame.getlocal(0).__getattr__("qualifiers").__iter__();

         while(true) {
            frame.setline(281);
            PyObject qualifier = qualifierIterator.__iternext__();
            if (qualifier == null) {
               break;
            }

            frame.setlocal(5, qualifier);
            frame.setline(282);
            frame.getlocal(2).__getattr__("qualifiers").__getattr__("add").__call__(state, frame.getglobal("str").__call__(state, frame.getlocal(5)));
         }
      } else {
         frame.setline(284);
         PyObject qualifiers = frame.getglobal("set").__call__(state);
         frame.getlocal(2).__setattr__("qualifiers", qualifiers);
      }

      frame.setline(286);
      // The five date and activation fields are first set to None, so each attribute exists even
      // when the matching source getter returns None below.
      PyObject manualActivate = frame.getglobal("None");
      frame.getlocal(2).__setattr__("manualActivate", manualActivate);
      frame.setline(287);
      PyObject beginDate = frame.getglobal("None");
      frame.getlocal(2).__setattr__("beginDate", beginDate);
      frame.setline(288);
      PyObject endDate = frame.getglobal("None");
      frame.getlocal(2).__setattr__("endDate", endDate);
      frame.setline(289);
      PyObject beginRangeDate = frame.getglobal("None");
      frame.getlocal(2).__setattr__("beginRangeDate", beginRangeDate);
      frame.setline(290);
      PyObject endRangeDate = frame.getglobal("None");
      frame.getlocal(2).__setattr__("endRangeDate", endRangeDate);
      frame.setline(293);
      frame.setline(293);
      // An equality test, unlike the identity test in createKit: 1 == True holds, so a
      // weightNotSet of 1 also makes weight None.
      PyObject weightNotSet = frame.getlocal(0).__getattr__("weightNotSet")._eq(frame.getglobal("True"));
      PyObject weight = weightNotSet.__nonzero__() ? frame.getglobal("None") : frame.getlocal(0).__getattr__("weight");
      frame.getlocal(2).__setattr__("weight", weight);
      frame.setline(294);
      PyObject hasBeginRange = frame.getlocal(0).__getattr__("getBeginRangeDate").__call__(state)._ne(frame.getglobal("None"));
      if (hasBeginRange.__nonzero__()) {
         frame.setline(295);
         // Java timestamps are in milliseconds, fromtimestamp expects seconds
         PyObject rangeStart = frame.getglobal("date").__getattr__("fromtimestamp").__call__(state, frame.getlocal(0).__getattr__("getBeginRangeDate").__call__(state).__getattr__("getTime").__call__(state)._div(THOUSAND));
         frame.getlocal(2).__setattr__("beginRangeDate", rangeStart);
      }

      frame.setline(296);
      PyObject hasEndRange = frame.getlocal(0).__getattr__("getEndRangeDate").__call__(state)._ne(frame.getglobal("None"));
      if (hasEndRange.__nonzero__()) {
         frame.setline(297);
         PyObject rangeEnd = frame.getglobal("date").__getattr__("fromtimestamp").__call__(state, frame.getlocal(0).__getattr__("getEndRangeDate").__call__(state).__getattr__("getTime").__call__(state)._div(THOUSAND));
         frame.getlocal(2).__setattr__("endRangeDate", rangeEnd);
      }

      frame.setline(307);
      // The bonus-interval conditions, values, metrics and calculate dates are copied without
      // conversion.
      PyObject beginIntervalCondition = frame.getlocal(0).__getattr__("beginBonusesIntervalCondition");
      frame.getlocal(2).__setattr__("beginBonusesIntervalCondition", beginIntervalCondition);
      frame.setline(308);
      PyObject endIntervalCondition = frame.getlocal(0).__getattr__("endBonusesIntervalCondition");
      frame.getlocal(2).__setattr__("endBonusesIntervalCondition", endIntervalCondition);
      frame.setline(310);
      PyObject endIntervalValue = frame.getlocal(0).__getattr__("endBonusesIntervalValue");
      frame.getlocal(2).__setattr__("endBonusesIntervalValue", endIntervalValue);
      frame.setline(311);
      PyObject beginIntervalValue = frame.getlocal(0).__getattr__("beginBonusesIntervalValue");
      frame.getlocal(2).__setattr__("beginBonusesIntervalValue", beginIntervalValue);
      frame.setline(313);
      PyObject beginNextMetric = frame.getlocal(0).__getattr__("beginDateWithBeginNextMetric");
      frame.getlocal(2).__setattr__("beginDateWithBeginNextMetric", beginNextMetric);
      frame.setline(314);
      PyObject beginCurrentMetric = frame.getlocal(0).__getattr__("beginDateWithBeginCurrentMetric");
      frame.getlocal(2).__setattr__("beginDateWithBeginCurrentMetric", beginCurrentMetric);
      frame.setline(316);
      PyObject beginIntervalMetric = frame.getlocal(0).__getattr__("beginBonusesIntervalMetric");
      frame.getlocal(2).__setattr__("beginBonusesIntervalMetric", beginIntervalMetric);
      frame.setline(317);
      PyObject endIntervalMetric = frame.getlocal(0).__getattr__("endBonusesIntervalMetric");
      frame.getlocal(2).__setattr__("endBonusesIntervalMetric", endIntervalMetric);
      frame.setline(319);
      PyObject beginDateCalculate = frame.getlocal(0).__getattr__("beginBonusesDateCalculate");
      frame.getlocal(2).__setattr__("beginBonusesDateCalculate", beginDateCalculate);
      frame.setline(320);
      PyObject endDateCalculate = frame.getlocal(0).__getattr__("endBonusesDateCalculate");
      frame.getlocal(2).__setattr__("endBonusesDateCalculate", endDateCalculate);
      frame.setline(322);
      PyObject hasBeginDate = frame.getlocal(0).__getattr__("getBeginDate").__call__(state)._ne(frame.getglobal("None"));
      if (hasBeginDate.__nonzero__()) {
         frame.setline(323);
         PyObject begin = frame.getglobal("date").__getattr__("fromtimestamp").__call__(state, frame.getlocal(0).__getattr__("getBeginDate").__call__(state).__getattr__("getTime").__call__(state)._div(THOUSAND));
         frame.getlocal(2).__setattr__("beginDate", begin);
      }

      frame.setline(324);
      PyObject hasEndDate = frame.getlocal(0).__getattr__("getEndDate").__call__(state)._ne(frame.getglobal("None"));
      if (hasEndDate.__nonzero__()) {
         frame.setline(325);
         PyObject end = frame.getglobal("date").__getattr__("fromtimestamp").__call__(state, frame.getlocal(0).__getattr__("getEndDate").__call__(state).__getattr__("getTime").__call__(state)._div(THOUSAND));
         frame.getlocal(2).__setattr__("endDate", end);
      }

      frame.setline(327);
      PyObject hasManualActivate = frame.getlocal(0).__getattr__("getManualActivate").__call__(state)._ne(frame.getglobal("None"));
      if (hasManualActivate.__nonzero__()) {
         frame.setline(328);
         PyObject manual = frame.getlocal(0).__getattr__("getManualActivate").__call__(state);
         frame.getlocal(2).__setattr__("manualActivate", manual);
      }

      frame.setline(330);
      // The interaction type is stored in string form, like the group's interaction type in
      // createCampaignGroup.
      PyObject interactionType = frame.getglobal("str").__call__(state, frame.getlocal(0).__getattr__("discountInteraction"));
      frame.getlocal(2).__setattr__("interactionType", interactionType);
      frame.setline(332);
      // Short-circuit: the first element is read only when checkedTags is truthy, so None or an
      // empty list never gets indexed. For example, None, [] and [[], ["a"]] all give None, while
      // [["a"], ["b", "c"]] gives a new list holding the new lists ["a"] and ["b", "c"].
      PyObject noTags = frame.getlocal(0).__getattr__("checkedTags").__not__();
      if (!noTags.__nonzero__()) {
         noTags = frame.getlocal(0).__getattr__("checkedTags").__getitem__(ZERO).__not__();
      }

      if (!noTags.__nonzero__()) {
         frame.setline(335);
         PyObject[] tagElements = Py.EmptyObjects;
         PyList checkedTags = new PyList(tagElements);
         Arrays.fill(tagElements, (Object)null);
         frame.getlocal(2).__setattr__("checkedTags", checkedTags);
         frame.setline(336);
         PyObject groupIterator = frame.getlocal(0).__getattr__("checkedTags").__iter__();

         while(true) {
            frame.setline(336);
            PyObject tagGroup = groupIterator.__iternext__();
            if (tagGroup == null) {
               break;
            }

            frame.setlocal(6, tagGroup);
            frame.setline(337);
            PyObject[] groupElements = Py.EmptyObjects;
            PyList groups = new PyList(groupElements);
            Arrays.fill(groupElements, (Object)null);
            frame.setlocal(7, groups);
            frame.setline(338);
            // Each inner tag group is copied into its own new list, which is appended to
            // checkedTags only after all its tags are copied.
            PyObject tagIterator = frame.getlocal(6).__iter__();

            while(true) {
               frame.setline(338);
               PyObject tag = tagIterator.__iternext__();
               if (tag == null) {
                  frame.setline(340);
                  frame.getlocal(2).__getattr__("checkedTags").__getattr__("append").__call__(state, frame.getlocal(7));
                  break;
               }

               frame.setlocal(8, tag);
               frame.setline(339);
               frame.getlocal(7).__getattr__("append").__call__(state, frame.getlocal(8));
            }
         }
      } else {
         frame.setline(333);
         PyObject noCheckedTags = frame.getglobal("None");
         frame.getlocal(2).__setattr__("checkedTags", noCheckedTags);
      }

      frame.setline(342);
      PyObject tagsIsAllowed = frame.getlocal(0).__getattr__("tagsIsAllowed");
      frame.getlocal(2).__setattr__("tagsIsAllowed", tagsIsAllowed);
      frame.setline(343);
      PyObject[] discountElements = Py.EmptyObjects;
      PyList discounts = new PyList(discountElements);
      Arrays.fill(discountElements, (Object)null);
      frame.getlocal(2).__setattr__("discounts", discounts);
      frame.setline(344);
      // Discounts are converted after every campaign field is set and each one gets this campaign
      // as its parent, so a Discount built here sees a fully populated campaign.
      PyObject discountIterator = frame.getlocal(0).__getattr__("discounts").__iter__();

      while(true) {
         frame.setline(344);
         PyObject discount = discountIterator.__iternext__();
         if (discount == null) {
            frame.setline(347);
            PyObject result = frame.getlocal(2);
            frame.f_lasti = -1;
            return result;
         }

         frame.setlocal(9, discount);
         frame.setline(345);
         frame.setlocal(10, frame.getglobal("createDiscount").__call__(state, frame.getlocal(9), frame.getlocal(2)));
         frame.setline(346);
         frame.getlocal(2).__getattr__("discounts").__getattr__("append").__call__(state, frame.getlocal(10));
      }
   }

   /**
    * Builds a DiscountCampaignGroup from a source group (slot 0) under a parent (slot 1) and
    * recurses into every sub-group with the new group as parent. Sub-groups are converted before
    * the group's own campaigns. For example, a group G holding sub-group S with campaign C gives
    * G' whose childGroups holds S', whose discountCampaigns holds C', with C'.parent being S' and
    * S'.parent being G'.
    */
   public PyObject createCampaignGroup$12(PyFrame frame, ThreadState state) {
      frame.setline(350);
      frame.setlocal(2, frame.getglobal("sybenix").__getattr__("domain").__getattr__("DiscountCampaignGroup").__call__(state));
      frame.setline(351);
      PyInteger id = ZERO;
      // Every group gets id 0, whatever the source id is.
      frame.getlocal(2).__setattr__("id", id);
      frame.setline(352);
      PyObject parent = frame.getlocal(1);
      frame.getlocal(2).__setattr__("parent", parent);
      frame.setline(353);
      PyObject name = frame.getlocal(0).__getattr__("name");
      frame.getlocal(2).__setattr__("name", name);
      frame.setline(354);
      PyObject interactionType = frame.getglobal("str").__call__(state, frame.getlocal(0).__getattr__("campaignInteraction"));
      frame.getlocal(2).__setattr__("interactionType", interactionType);
      frame.setline(355);
      PyObject[] campaignElements = Py.EmptyObjects;
      PyList discountCampaigns = new PyList(campaignElements);
      Arrays.fill(campaignElements, (Object)null);
      frame.getlocal(2).__setattr__("discountCampaigns", discountCampaigns);
      frame.setline(356);
      PyObject version = frame.getlocal(0).__getattr__("version");
      frame.getlocal(2).__setattr__("version", version);
      frame.setline(357);
      PyObject priority = frame.getlocal(0).__getattr__("priority");
      frame.getlocal(2).__setattr__("priority", priority);
      frame.setline(358);
      PyObject subGroupIterator = frame.getlocal(0).__getattr__("subGroups").__iter__();

      while(true) {
         frame.setline(358);
         PyObject subGroup = subGroupIterator.__iternext__();
         if (subGroup == null) {
            frame.setline(362);
            PyObject campaignIterator = frame.getlocal(0).__getattr__("discountCampaigns").__iter__();

            while(true) {
               frame.setline(362);
               PyObject campaign = campaignIterator.__iternext__();
               if (campaign == null) {
                  frame.setline(365);
                  PyObject result = frame.getlocal(2);
                  frame.f_lasti = -1;
                  return result;
               }

               frame.setlocal(5, campaign);
               frame.setline(363);
               frame.setlocal(6, frame.getglobal("createDiscountCampaign").__call__(state, frame.getlocal(5), frame.getlocal(2)));
               frame.setline(364);
               frame.getlocal(2).__getattr__("discountCampaigns").__getattr__("append").__call__(state, frame.getlocal(6));
            }
         }

         frame.setlocal(3, subGroup);
         frame.setline(359);
         // Recursion depth equals the nesting depth of sub-groups, so very deep nesting is limited
         // by the interpreter's recursion limit; the result goes into childGroups, which this
         // function does not create.
         frame.setlocal(4, frame.getglobal("createCampaignGroup").__call__(state, frame.getlocal(3), frame.getlocal(2)));
         frame.setline(360);
         frame.getlocal(2).__getattr__("childGroups").__getattr__("append").__call__(state, frame.getlocal(4));
      }
   }

   /**
    * Copies number, report, type and prefix from a source coupon onto a new Coupon, with no
    * conversion.
    */
   public PyObject createCoupon$13(PyFrame frame, ThreadState state) {
      frame.setline(377);
      frame.setlocal(1, frame.getglobal("sybenix").__getattr__("domain").__getattr__("Coupon").__call__(state));
      frame.setline(378);
      PyObject number = frame.getlocal(0).__getattr__("number");
      frame.getlocal(1).__setattr__("number", number);
      frame.setline(379);
      PyObject report = frame.getlocal(0).__getattr__("report");
      frame.getlocal(1).__setattr__("report", report);
      frame.setline(380);
      PyObject couponType = frame.getlocal(0).__getattr__("type");
      frame.getlocal(1).__setattr__("type", couponType);
      frame.setline(381);
      PyObject prefix = frame.getlocal(0).__getattr__("prefix");
      frame.getlocal(1).__setattr__("prefix", prefix);
      frame.setline(382);
      PyObject result = frame.getlocal(1);
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Builds a Counter from a source counter (slot 0), copying counterId and position. It converts
    * getRate through createDiscountRate using the source discount (slot 1) and converted discount
    * (slot 2), so a kit rate resolves its items in the discount's objects[0].
    */
   public PyObject createCounter$14(PyFrame frame, ThreadState state) {
      frame.setline(385);
      frame.setlocal(3, frame.getglobal("sybenix").__getattr__("domain").__getattr__("Counter").__call__(state));
      frame.setline(386);
      PyObject counterId = frame.getlocal(0).__getattr__("counterId");
      frame.getlocal(3).__setattr__("counterId", counterId);
      frame.setline(387);
      PyObject position = frame.getlocal(0).__getattr__("position");
      frame.getlocal(3).__setattr__("position", position);
      frame.setline(389);
      PyObject rate = frame.getglobal("createDiscountRate").__call__(state, frame.getlocal(1), frame.getlocal(2), frame.getlocal(0).__getattr__("getRate").__call__(state));
      frame.getlocal(3).__setattr__("rate", rate);
      frame.setline(391);
      PyObject result = frame.getlocal(3);
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Gift is taken from the sybenix gift module, not from domain; the five fields are copied
    * unchanged.
    */
   public PyObject createGift$15(PyFrame frame, ThreadState state) {
      frame.setline(394);
      frame.setlocal(1, frame.getglobal("sybenix").__getattr__("gift").__getattr__("Gift").__call__(state));
      frame.setline(395);
      PyObject canCancel = frame.getlocal(0).__getattr__("canCancel");
      frame.getlocal(1).__setattr__("canCancel", canCancel);
      frame.setline(396);
      PyObject catalogCode = frame.getlocal(0).__getattr__("catalogCode");
      frame.getlocal(1).__setattr__("catalogCode", catalogCode);
      frame.setline(397);
      PyObject minCount = frame.getlocal(0).__getattr__("minCount");
      frame.getlocal(1).__setattr__("minCount", minCount);
      frame.setline(398);
      PyObject count = frame.getlocal(0).__getattr__("count");
      frame.getlocal(1).__setattr__("count", count);
      frame.setline(399);
      PyObject asGoods = frame.getlocal(0).__getattr__("asGoods");
      frame.getlocal(1).__setattr__("asGoods", asGoods);
      frame.setline(400);
      PyObject result = frame.getlocal(1);
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Report comes from the sybenix report module; type and value are copied unchanged.
    */
   public PyObject createReport$16(PyFrame frame, ThreadState state) {
      frame.setline(403);
      frame.setlocal(1, frame.getglobal("sybenix").__getattr__("report").__getattr__("Report").__call__(state));
      frame.setline(404);
      PyObject reportType = frame.getlocal(0).__getattr__("type");
      frame.getlocal(1).__setattr__("type", reportType);
      frame.setline(405);
      PyObject value = frame.getlocal(0).__getattr__("value");
      frame.getlocal(1).__setattr__("value", value);
      frame.setline(406);
      PyObject result = frame.getlocal(1);
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Copies the text and its two colour fields from a source mark onto a new PositionMark.
    */
   public PyObject createPositionMark$17(PyFrame frame, ThreadState state) {
      frame.setline(409);
      frame.setlocal(1, frame.getglobal("sybenix").__getattr__("domain").__getattr__("PositionMark").__call__(state));
      frame.setline(410);
      PyObject text = frame.getlocal(0).__getattr__("text");
      frame.getlocal(1).__setattr__("text", text);
      frame.setline(411);
      PyObject textColor = frame.getlocal(0).__getattr__("textColor");
      frame.getlocal(1).__setattr__("textColor", textColor);
      frame.setline(412);
      PyObject backgroundColor = frame.getlocal(0).__getattr__("backgroundColor");
      frame.getlocal(1).__setattr__("backgroundColor", backgroundColor);
      frame.setline(413);
      PyObject result = frame.getlocal(1);
      frame.f_lasti = -1;
      return result;
   }

   /**
    * Fills every static constant, then creates one code object per function, using name as the
    * file name for all of them. In each varNames array, the first argcount names are the
    * parameters and the array position of each name is the slot number that frame.getlocal and
    * frame.setlocal use in that function's method.
    */
   public discsystem2json$py(String name) {
      self = this;
      DISCOUNT_RATE_PERCENT = PyString.fromInterned("DiscountRatePercent");
      DISCOUNT_RATE_PRICE = PyString.fromInterned("DiscountRatePrice");
      ALL = PyString.fromInterned("all");
      TYPE_KEY = PyString.fromInterned("type");
      DISCOUNT_RATE_SUM = PyString.fromInterned("DiscountRateSum");
      FIRST = PyString.fromInterned("first");
      SIMPLE_OBJECT = PyString.fromInterned("SimpleObject");
      DISCOUNT_CARD_CONDITION = PyString.fromInterned("DiscountCardCondition");
      LABEL_KEY = PyString.fromInterned("label");
      DISCOUNT_OBJECT_PAY = PyString.fromInterned("DiscountObjectPay");
      LAST = PyString.fromInterned("last");
      DISCOUNT_OBJECT_KIT = PyString.fromInterned("DiscountObjectKit");
      LEGACY_OBJECT = PyString.fromInterned("LegacyObject");
      DISCOUNT_OBJECT_CHECK = PyString.fromInterned("DiscountObjectCheck");
      DISCOUNT_OBJECT_POSITION = PyString.fromInterned("DiscountObjectPosition");
      DISCOUNT_COUPON_CONDITION = PyString.fromInterned("DiscountCouponCondition");
      DISCOUNT_RATE_CALCULATE = PyString.fromInterned("DiscountRateCalculate");
      DISCOUNT_RATE_KIT = PyString.fromInterned("DiscountRateKit");
      MINUS_ONE = Py.newInteger(-1);
      DISCOUNT_RATE_KIT_ITEM = PyString.fromInterned("DiscountRateKitItem");
      DEFAULT_VALUE_KEY = PyString.fromInterned("defaultValue");
      DISCOUNT_RATE_INDEX = PyString.fromInterned("DiscountRateIndex");
      MIN = PyString.fromInterned("min");
      THOUSAND = Py.newInteger(1000);
      SOURCE_PATH = PyString.fromInterned("/builds/ExampleFrontend/loyaltylib/domain-python/src/main/resources/org/example/discountmanagercore/python/discsystem2json.py");
      MAX = PyString.fromInterned("max");
      DISCOUNT_KIT_OBJECT = PyString.fromInterned("DiscountKitObject");
      DISCOUNT_RATE_KIT_OBJECT = PyString.fromInterned("DiscountRateKitObject");
      DISCOUNT_RATE_KIT_OBJECT_ITEM = PyString.fromInterned("DiscountRateKitObjectItem");
      FOUR = Py.newInteger(4);
      THREE = Py.newInteger(3);
      TWO = Py.newInteger(2);
      ONE = Py.newInteger(1);
      ZERO = Py.newInteger(0);
      String[] varNames = new String[0];
      // The integer passed right after self is the function id, which call_function switches on;
      // f$0 has id 0 and no local names because it runs in the module namespace.
      f$0 = Py.newCode(0, varNames, name, "<module>", 0, false, false, self, 0, (String[])null, (String[])null, 0, 4096);
      varNames = new String[]{"jDiscountKitItem", "kitItem", "jGoodsCode", "jExtendedOption"};
      createDiscountKitItem$1 = Py.newCode(1, varNames, name, "createDiscountKitItem", 13, false, false, self, 1, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"jDiscountKitItem", "kitObjectItem", "jGoodsCode", "jDiscountCondition", "discountCondition"};
      createDiscountKitObjectItem$2 = Py.newCode(1, varNames, name, "createDiscountKitObjectItem", 36, false, false, self, 2, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"jDiscountKit", "kit", "list", "jKitItem", "item"};
      createKit$3 = Py.newCode(1, varNames, name, "createKit", 53, false, false, self, 3, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"jDiscountKit", "kit", "list", "jKitItem", "item"};
      createKitObject$4 = Py.newCode(1, varNames, name, "createKitObject", 72, false, false, self, 4, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"jDiscount", "discount", "jDiscountObjectKitItem", "jKitObject", "idxItem", "jKitItem"};
      findDiscountKitItem$5 = Py.newCode(3, varNames, name, "findDiscountKitItem", 93, false, false, self, 5, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"jDiscount", "discount", "jDiscountRateKitItem", "rateItem"};
      createKitDiscountRateItem$6 = Py.newCode(3, varNames, name, "createKitDiscountRateItem", 103, false, false, self, 6, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"jDiscount", "discount", "jDiscountRate", "rate", "jDiscountRateKitItem", "rateItem"};
      createDiscountRate$7 = Py.newCode(3, varNames, name, "createDiscountRate", 118, false, false, self, 7, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"jDiscountCondition", "condition", "value", "tempValue"};
      createDiscountCondition$8 = Py.newCode(1, varNames, name, "createDiscountCondition", 156, false, false, self, 8, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"jDiscountObject", "object", "data"};
      createDiscountObject$9 = Py.newCode(1, varNames, name, "createDiscountObject", 178, false, false, self, 9, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"jDiscount", "parentCapmaign", "discount", "jDiscountObject", "object", "jDiscountCondition", "condition", "jDiscountRate", "discountRate", "jCoupon", "coupon", "jCounter", "counter", "jGift", "gift", "jReport", "report", "jPositionMark", "positionMark"};
      createDiscount$10 = Py.newCode(2, varNames, name, "createDiscount", 213, false, false, self, 10, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"jDiscountCampaign", "parentCampaignGroup", "discountCampaign", "jDay", "label", "qualifier", "jCheckedTags", "jGroups", "gr", "jDiscount", "discount"};
      createDiscountCampaign$11 = Py.newCode(2, varNames, name, "createDiscountCampaign", 257, false, false, self, 11, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"jDiscountCampaignGroup", "parentCampaignGroup", "campaignGroup", "jscg", "cg", "jdc", "discountCampaign"};
      createCampaignGroup$12 = Py.newCode(2, varNames, name, "createCampaignGroup", 349, false, false, self, 12, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"jCoupon", "coupon"};
      createCoupon$13 = Py.newCode(1, varNames, name, "createCoupon", 376, false, false, self, 13, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"jCounter", "jDiscount", "discount", "counter"};
      createCounter$14 = Py.newCode(3, varNames, name, "createCounter", 384, false, false, self, 14, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"jGift", "gift"};
      createGift$15 = Py.newCode(1, varNames, name, "createGift", 393, false, false, self, 15, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"jReport", "report"};
      createReport$16 = Py.newCode(1, varNames, name, "createReport", 402, false, false, self, 16, (String[])null, (String[])null, 0, 4097);
      varNames = new String[]{"jPositionMark", "positionMark"};
      createPositionMark$17 = Py.newCode(1, varNames, name, "createPositionMark", 408, false, false, self, 17, (String[])null, (String[])null, 0, 4097);
   }

   /**
    * Returns the module-body code object that the runtime runs to set up the module namespace.
    */
   public PyCode getMain() {
      return f$0;
   }

   /**
    * Constructs the table under a fixed name and hands its module code to Py.runMain along with
    * the command-line arguments.
    */
   public static void main(String[] args) throws Exception {
      Py.runMain(CodeLoader.createSimpleBootstrap(new discsystem2json$py("discsystem2json$py").getMain()), args);
   }

   /**
    * Returns a bootstrap that creates this class reflectively through its String constructor when
    * the runtime loads the module.
    */
   public static CodeBootstrap getCodeBootstrap() {
      return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(discsystem2json$py.class);
   }

   /**
    * Called by the runtime with the id stored in a code object; each case runs the matching method
    * with the caller's frame, and an id outside 0 to 17 returns Java null.
    */
   public PyObject call_function(int index, PyFrame frame, ThreadState state) {
      switch (index) {
         case 0:
            return this.f$0(frame, state);
         case 1:
            return this.createDiscountKitItem$1(frame, state);
         case 2:
            return this.createDiscountKitObjectItem$2(frame, state);
         case 3:
            return this.createKit$3(frame, state);
         case 4:
            return this.createKitObject$4(frame, state);
         case 5:
            return this.findDiscountKitItem$5(frame, state);
         case 6:
            return this.createKitDiscountRateItem$6(frame, state);
         case 7:
            return this.createDiscountRate$7(frame, state);
         case 8:
            return this.createDiscountCondition$8(frame, state);
         case 9:
            return this.createDiscountObject$9(frame, state);
         case 10:
            return this.createDiscount$10(frame, state);
         case 11:
            return this.createDiscountCampaign$11(frame, state);
         case 12:
            return this.createCampaignGroup$12(frame, state);
         case 13:
            return this.createCoupon$13(frame, state);
         case 14:
            return this.createCounter$14(frame, state);
         case 15:
            return this.createGift$15(frame, state);
         case 16:
            return this.createReport$16(frame, state);
         case 17:
            return this.createPositionMark$17(frame, state);
         default:
            return null;
      }
   }
}

/*
 * Tests the Python discount engine from Java through one embedded Jython interpreter that every
 * test shares. startEngine imports the engine modules and the check fixture once. Each test then
 * binds its own Python names with py.exec and reads results back as strings through eval, which it
 * compares with the Python text form of the expected value. Globals survive from test to test, so
 * each test rebinds the names it reads, such as c, cf, ctx and groups, before it uses them. The
 * one test that swaps the clock inside conditionfunction puts the real module back in a finally
 * block.
 */
package sybenix;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;
import org.python.util.PythonInterpreter;

import su.obvaza.loyaltylib.domain.java.discountsystem.Discount;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountCampaign;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountCampaignGroup;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountCondition;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountObjectCheck;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountObjectKit;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountObjectKitItem;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountRateKit;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountRateKitItem;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountRatePercent;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountRateSum;
import su.obvaza.loyaltylib.domain.java.discountsystem.InteractionType;

/**
 * The jobs of the discount engine, called from Java through an embedded Jython
 * on the check of enginecheck.py (300.00: 2 x A1 at 50.00, 1 x B2 at 200.00).
 */
public class DiscountEngineTest {

    private static PythonInterpreter py;

    @BeforeClass
    public static void startEngine() {
        py = new PythonInterpreter();
        // The star imports supply the helpers used later, such as check(), impacts, amounts,
        // Context, CheckWrapper, createDiscountRate and the rate classes; camp is a single
        // campaign reused as the owner of every Discount built in Python.
        py.exec("from enginecheck import *\n"
                + "from sybenix import domain\n"
                + "from sybenix.objectdiscount import PositionObject\n"
                + "from sybenix.discountrate import *\n"
                + "from sybenix.conditionfunction import ConditionFunction\n"
                + "camp = domain.DiscountCampaign()");
    }

    private static String eval(String expression) {
        // The string is the str of the Python result, so lists show the repr of their items, None
        // reads "None" and booleans read "True" or "False"; expected values are written in that
        // form.
        return py.eval(expression).toString();
    }

    @Test
    public void convertsJavaDiscountTree() {
        // Builds the tree on the Java side: ALL between campaigns, and one campaign (id 7) with
        // MAX between its two discounts.
        DiscountCampaignGroup root = new DiscountCampaignGroup();
        root.setCampaignInteraction(InteractionType.ALL);
        DiscountCampaign campaign = new DiscountCampaign();
        campaign.setId(7L);
        campaign.setDiscountInteraction(InteractionType.MAX);
        root.getDiscountCampaigns().add(campaign);

        Discount checkDiscount = new Discount();
        checkDiscount.setId(1L);
        checkDiscount.setDiscountObject(new DiscountObjectCheck());
        DiscountCondition condition = new DiscountCondition();
        // The condition is kept as Python source and is evaluated later with cf in scope; the
        // check holds A1, so this 10 % check discount applies.
        condition.setCondition("cf.inventInCheckByCode('A1')");
        checkDiscount.getDiscountConditions().add(condition);
        DiscountRatePercent percent = new DiscountRatePercent();
        percent.setDiscountValue(new BigDecimal("10"));
        checkDiscount.setDiscountRate(percent);
        campaign.getDiscounts().add(checkDiscount);

        Discount kitDiscount = new Discount();
        kitDiscount.setId(2L);
        DiscountObjectKit kit = new DiscountObjectKit();
        kit.setMaxTimesNotSpecified(true);
        DiscountRateKit kitRate = new DiscountRateKit();
        // One kit item per code, one unit each, and each paired in the kit rate with its own sum
        // rate: 4 for A1 and 15 for B2.
        for (String code : new String[]{"A1", "B2"}) {
            DiscountObjectKitItem item = new DiscountObjectKitItem();
            item.getGoodsCode().add(code);
            item.setGoodsCount(1.0);
            kit.getListKitItems().add(item);
            DiscountRateKitItem itemRate = new DiscountRateKitItem();
            itemRate.setDiscountObjectKitItem(item);
            DiscountRateSum sum = new DiscountRateSum();
            sum.setDiscountValue(new BigDecimal(code.equals("A1") ? "4" : "15"));
            itemRate.setDiscountRate(sum);
            kitRate.getKitItems().add(itemRate);
        }
        kitDiscount.setDiscountObject(kit);
        kitDiscount.setDiscountRate(kitRate);
        campaign.getDiscounts().add(kitDiscount);

        // Puts the Java object into the Python globals as jRoot, so the converter walks the Java
        // beans directly.
        py.set("jRoot", root);
        // groups flattens the impact groups of every converted discount on a fresh check(); the
        // None passed to createCampaignGroup is its second argument as the converter expects it.
        py.exec("import discsystem2json\n"
                + "system = domain.DiscountSystem(discsystem2json.createCampaignGroup(jRoot, None))\n"
                + "converted = system.rootCampaignGroup.discountCampaigns[0]\n"
                + "groups = [g for d in converted.discounts for g in impacts(d, check())]");
        // The Java InteractionType.MAX arrives as the Python value whose text is "MAX".
        assertEquals("MAX", eval("converted.interactionType"));
        // Key -1 holds the check-level impact: 10 % of 300.00 = 30.0. The kit sums land on
        // positions 3 and 5 because matching a kit leaves A1 at positions 3 and 4 and B2 at 5, as
        // the kit test below shows. Sorting fixes the order of the dict items.
        assertEquals("[(-1, 30.0), (3, 4.0), (5, 15.0)]", eval("sorted(amounts(groups).items())"));
    }

    @Test
    public void computesDiscountsOfCheck() {
        py.exec("checkDiscount = domain.Discount(camp, objects=[domain.CheckObject({})], discountRate=PercentDiscountRate(5),\n"
                + "    conditions=[domain.DiscountCondition(\"check['sumb'] >= 300\")])\n"
                + "positionDiscount = domain.Discount(camp, objects=[PositionObject({'code': 'B2'})], discountRate=SumDiscountRate(20))\n"
                + "farDiscount = domain.Discount(camp, objects=[domain.CheckObject({})], discountRate=PercentDiscountRate(5),\n"
                + "    conditions=[domain.DiscountCondition(\"check['sumb'] >= 1000\")])");
        // 5 % of the 300.00 check gives 15.0 on key -1.
        assertEquals("[(-1, 15.0)]", eval("sorted(amounts(impacts(checkDiscount, check())).items())"));
        // The sum rate keeps the integer 20 it was given, and it lands on position 2, where B2
        // sits before any kit matching.
        assertEquals("[(2, 20)]", eval("sorted(amounts(impacts(positionDiscount, check())).items())"));
        // The condition sumb >= 1000 fails on a 300.00 check, so the discount yields no impact
        // groups at all.
        assertEquals("0", eval("len(impacts(farDiscount, check()))"));
    }

    @Test
    public void aggregatesImpactsByInteractionType() {
        // Each helper group holds a single check-level impact, so a group's total equals its one
        // value.
        py.exec("def group(value):\n"
                + "    g = domain.ImpactGroup()\n"
                + "    g.addImpact(domain.Impact(absoluteValue=value, impactObject=domain.ImpactObjectCheck()))\n"
                + "    return g\n"
                + "groups = [group(30.0), group(20.0), group(5.0)]");
        // With values 30, 20 and 5: ALL sums to 55.0, FIRST and MAX pick 30.0, and LAST and MIN
        // pick 5.0. ALL is passed as the enum member and the others as plain strings, and both
        // forms are accepted.
        assertEquals("55.0", eval("domain.aggregateImpact(groups, domain.InteractionType.ALL).getTotalAbsoluteValue()"));
        assertEquals("30.0", eval("domain.aggregateImpact(groups, 'FIRST').getTotalAbsoluteValue()"));
        assertEquals("5.0", eval("domain.aggregateImpact(groups, 'LAST').getTotalAbsoluteValue()"));
        assertEquals("30.0", eval("domain.aggregateImpact(groups, 'MAX').getTotalAbsoluteValue()"));
        assertEquals("5.0", eval("domain.aggregateImpact(groups, 'MIN').getTotalAbsoluteValue()"));
        // Aggregating no groups returns None rather than a group with a zero total.
        assertEquals("None", eval("domain.aggregateImpact([], 'MAX')"));
    }

    @Test
    public void evaluatesConditions() {
        // cf wraps the fixture check, and ConditionFunction is given None as its second argument;
        // ctx collects what card conditions match.
        py.exec("c = check()\n"
                + "cf = ConditionFunction(c, None)\n"
                + "ctx = Context()");
        // A date range accepts the check's date and a single other day does not; the same pattern
        // holds for the weekday list and for the time window.
        assertEquals("[True, False, True, False, True, False]", eval("[cf.checkDateIn('2024-03-01', '2024-03-31'), cf.checkDateIn('2024-03-16'),"
                + " cf.checkWeekDayIn([5, 6]), cf.checkWeekDayIn(1), cf.checkTimeIn('10:00'), cf.checkTimeIn('11:00', '12:00')]"));
        // Count and quantity differ: two positions carry A1 or B2, while the A1 position holds
        // quantity 2.0. The barcode sum over A10 and B20 covers the whole 300.00 check.
        assertEquals("[True, 2, 2.0, 300.0]", eval("[cf.inventInCheckByBcode('B20'), cf.inventCountInCheckByCode(['A1', 'B2']),"
                + " cf.inventQuantInCheckByCode('A1'), cf.inventSumInCheckByBcode(['A10', 'B20'])]"));
        // The client has vip, so the list ['vip', 'gold'] returning False shows that a list needs
        // every option, not just any one of them.
        assertEquals("[True, False, True]", eval("[cf.hasClientOptions('vip'), cf.hasClientOptions(['vip', 'gold']), cf.birthdayDateIn('1980-01-01', '1980-12-31')]"));
        // A condition may mix cf calls with direct reads of the check dict; here both parts hold,
        // since sumb 300 > 250.
        assertEquals("True", eval("domain.DiscountCondition(\"cf.inventInCheckByCode('A1') and check['sumb'] > 250\").validate(c, {}, ctx)"));
        assertEquals("True", eval("domain.DiscountCardCondition(\"card['card']['number'] == '77'\").validate(c, {}, ctx)"));
        // A card condition that holds also records the matching card record in ctx.cards.
        assertEquals("['77']", eval("[r['card']['number'] for r in ctx.cards]"));
    }

    @Test
    public void dayWindowsCrossTheNewYear() {
        // NewYearsEve fixes today at 28 December 2026, and Clock exposes it as the attribute
        // datetime. Assigning Clock to conditionfunction.datetime makes that module's
        // datetime.datetime calls use the fixed day. The birthday is set to 3 January.
        py.exec("import datetime as realdatetime\n"
                + "from sybenix import conditionfunction\n"
                + "class NewYearsEve(realdatetime.datetime):\n"
                + "    @classmethod\n"
                + "    def today(cls):\n"
                + "        return cls(2026, 12, 28)\n"
                + "class Clock(object):\n"
                + "    datetime = NewYearsEve\n"
                + "c = check()\n"
                + "c['cardrecords'][0]['card']['client']['birthday'] = '1980-01-03'\n"
                + "cf = ConditionFunction(c, None)\n"
                + "conditionfunction.datetime = Clock");
        try {
            // 3 January is six days after the fixed today; the window with 10 accepts it and the
            // one with 3 does not, so the count runs forward across the year end. birthdayIn
            // likewise accepts a 20 Dec to 10 Jan range and rejects one ending 2 Jan.
            assertEquals("[True, False, True, False]", eval("[cf.birthdayDate(5, 10), cf.birthdayDate(5, 3),"
                    + " cf.birthdayIn('2026-12-20', '2027-01-10'), cf.birthdayIn('2026-12-20', '2027-01-02')]"));
        } finally {
            // Restores the real module even when the assertion fails; otherwise later tests
            // sharing the interpreter would run on the fixed date.
            py.exec("conditionfunction.datetime = realdatetime");
        }
    }

    @Test
    public void brokenConditionIsFalse() {
        py.exec("c = check()\n"
                + "ctx = Context()");
        // A condition that raises while being evaluated validates as False instead of letting the
        // error escape.
        assertEquals("False", eval("domain.DiscountCondition(\"cf.noSuchFunction()\").validate(c, {}, ctx)"));
        assertEquals("False", eval("domain.DiscountCardCondition(\"card['card']['number'] == '78'\").validate(c, {}, ctx)"));
        // The card number does not match, so the fresh Context records no card.
        assertEquals("[]", eval("ctx.cards"));
    }

    @Test
    public void turnsRatesIntoAmounts() {
        // Part stands for one unit of the first goods item (quantity 1, sums 50.0), so the rates
        // see a 50.0 base instead of the whole position.
        py.exec("c = check()\n"
                + "class Part(object):\n"
                + "    bquant, sumn, sumb = 1.0, 50.0, 50.0\n"
                + "part = PositionObject(c['goodsitems'][0], Part())");
        // On a 300 base: PERCENT 10 gives 30.0, SUM 50 gives 50, and PRICE 292 gives the
        // difference 300 - 292 = 8.0.
        assertEquals("[30.0, 50, 6.0, 8.0]", eval("[createDiscountRate(t, v).getAbsoluteValue(c['sumb'], None) for t, v in"
                + " [(DiscountRateType.PERCENT, 10), (DiscountRateType.SUM, 50), (DiscountRateType.INDEX, 7), (DiscountRateType.PRICE, 292)]]"));
        // 10 % of the 50.0 part is 5.0; the sum 80 is capped at the part's 50.0. Price 40 on the
        // whole A1 position gives (50.00 - 40) x 2 units = 20.0.
        assertEquals("[5.0, 50.0, 20.0]", eval("[PercentDiscountRate(10).getAbsoluteValue(part, c), SumDiscountRate(80).getAbsoluteValue(part, c),"
                + " PriceDiscountRate(40).getAbsoluteValue(PositionObject(c['goodsitems'][0]), c)]"));
        // The expression 5 * 2 evaluates to 10, read as a percent of 300 = 30.0; an expression
        // that does not parse yields 0.0 rather than an error.
        assertEquals("[30.0, 0.0]", eval("[CalculateDiscountRate('5 * 2').getAbsoluteValue(c['sumb'], c),"
                + " CalculateDiscountRate('5 * ').getAbsoluteValue(c['sumb'], c)]"));
        // An unknown rate type gives None.
        assertEquals("None", eval("createDiscountRate('BONUS', 10)"));
    }

    @Test
    public void matchesKitsAndAppliesKitRates() {
        // The first kit gets 10 % on its A1 item and 5 % on its B2 item. KitLogic then runs
        // separately on another fresh check, with a sum of 30 set only for the second item of
        // kitObject.
        py.exec("from sybenix.kitlogic.kitlogic import KitLogic\n"
                + "kit = domain.Kit([domain.KitItem(['A1'], quantity=1), domain.KitItem(['B2'], quantity=1)])\n"
                + "kitRate = KitDiscountRate()\n"
                + "kitRate.addItem(kit.items[0], PercentDiscountRate(10))\n"
                + "kitRate.addItem(kit.items[1], PercentDiscountRate(5))\n"
                + "c = check()\n"
                + "groups = impacts(domain.Discount(camp, objects=[kit], discountRate=kitRate), c)\n"
                + "kitObject = domain.KitObject([domain.KitObjectItem(['C1'], 1), domain.KitObjectItem(['C2'], 1)], name='set')\n"
                + "objectRate = KitDiscountRate()\n"
                + "objectRate.addItem(kitObject.items[1], SumDiscountRate(30))\n"
                + "kl = KitLogic(CheckWrapper(check()), kitObject, objectRate, camp, None)");
        // 10 % of one A1 at 50.00 = 5.0; 5 % of B2 at 200.00 = 10.0.
        assertEquals("[(3, 5.0), (5, 10.0)]", eval("sorted(amounts(groups).items())"));
        // Applying the kit split the two-unit A1 position into positions 3 and 4 of one unit each
        // and moved B2 to 5; the test reads c itself, which the discount changed.
        assertEquals("[(3, 'A1', 1.0), (4, 'A1', 1.0), (5, 'B2', 1.0)]", eval("sorted((p['posnum'], p['code'], p['bquant']) for p in c['goodsitems'])"));
        assertEquals("True", eval("kl.findKit()"));
        assertEquals("[(2, 30)]", eval("[(i.impactObject.positionNumber, i.absoluteValue) for i in kl.pureImpacts]"));
        // Of the branch positions, one unit of position 3 belongs to the discounted kit and one
        // unit of position 4 does not.
        assertEquals("[[(3, 1, True), (4, 1, False)]]", eval("[[(d.positionNumber, d.quantity, d.partOfDisKit) for d in i.branchDetails] for i in kl.structureImpacts]"));
        assertEquals("[2, 3]", eval("sorted(kl.posInKit)"));
    }

    @Test
    public void kitMissingFromCheckIsNotFound() {
        py.exec("from sybenix.roster import RosterFactory\n"
                + "from sybenix.kitlogic.kitlogic import KitLogic\n"
                + "bigKit = domain.Kit([domain.KitItem(['A1'], quantity=3)])\n"
                + "bigKitObject = domain.KitObject([domain.KitObjectItem(['C1'], 3)])");
        // The kit needs 3 A1 while the check holds 2, so the roster finds nothing; emptying the
        // goods items or the storno items does not change that.
        assertEquals("None", eval("RosterFactory.getRosterByCheck(check()).findKit(bigKit)"));
        assertEquals("None", eval("RosterFactory.getRosterByCheck(dict(check(), goodsitems=[])).findKit(bigKit)"));
        assertEquals("None", eval("RosterFactory.getRosterByCheck(dict(check(), stornoitems=[])).findKit(bigKit)"));
        // KitLogic reports a missing kit as False, where the roster returned None.
        assertEquals("False", eval("KitLogic(CheckWrapper(check()), bigKitObject, KitDiscountRate(), camp, None).findKit()"));
    }

    @Test
    public void analysesConditionExpression() {
        py.exec("import asttree");
        // The parser gives one dict per name chain, keyed by depth as strings from '1'; both
        // levels are sorted because neither order is fixed.
        assertEquals("[[('1', 'cf'), ('2', 'inventInCheckByCode')], [('1', 'check'), ('2', 'cardrecords'), ('3', 'card')]]",
                eval("sorted(sorted(d.items()) for d in asttree.AstParser().main(\"cf.inventInCheckByCode('A1') and check['cardrecords']['card']\"))"));
    }

    @Test
    public void describesStoredDiscountSystem() {
        py.exec("from sybenix import mapper\n"
                + "stored = mapper.DiscountSystemData('main', '{}')");
        // Checks the mapped table's name and its three columns, of which only discountSystemId is
        // the primary key.
        assertEquals("discountsystem [('discountSystemId', True), ('name', False), ('discsystem', False)]",
                eval("'%s %s' % (mapper.discountSystemTable.name, [(col.name, col.primary_key) for col in mapper.discountSystemTable.columns])"));
        // The name column is declared with length 100.
        assertEquals("100", eval("mapper.discountSystemTable.columns[1].type.length"));
        assertEquals("main {}", eval("'%s %s' % (stored.name, stored.discsystem)"));
    }
}

"""
Stand-in for the virtual cash (VPos) of the loyalty checker: the cash's own step of a purchase. It turns the
discount tree that the program pushed into the engine's domain (discsystem2json), puts the check together,
runs every campaign that works today in this shop over the objects of the check and aggregates the impacts
by the interaction types of the campaigns and of their groups.
"""
from datetime import datetime

import discsystem2json
from sybenix import domain
from sybenix.objectdiscount import Amount
from sybenix.checkwrapper import CheckWrapper


class Context(object):

    def __init__(self):
        self.cards = []


def makeCheck(lines, cards, now):
    """Check dictionary of the lines (positions with their goods) and cards."""
    goods = []
    total = 0.0
    for line in lines:
        goods.append({'posnum': line.posNum, 'code': line.code, 'bcode': line.barcode, 'name': line.name,
                      'price': line.price, 'bquant': line.quant, 'cquant': line.quant,
                      'sumn': Amount(line.sum), 'sumb': Amount(line.sum),
                      'partOfDisKit': False, 'packingMode': False,
                      'tmcunit': {'fractional': line.quant != int(line.quant)}, 'tmc': {'catalogs': []}})
        total += line.sum
    records = [{'card': {'number': card.number, 'idcardgroup': card.idCardGroup, 'cardmode': card.cardMode,
                         'client': {}}} for card in cards]
    return {'sumb': Amount(total), 'datetimebeg': now.strftime('%Y-%m-%d %H:%M:%S'),
            'goodsitems': goods, 'cardrecords': records}


def campaignWorks(campaign, labels, today):
    """Active, in its dates and week days, not activated by hand, allowed in a shop with these labels."""
    if not campaign.isActive() or not campaign.isValidDate() or campaign.manualActivate:
        return False
    if campaign.daysOfWeek and today.isoweekday() not in campaign.daysOfWeek:
        return False
    if labels and campaign.checkedTags:
        for tags in campaign.checkedTags:
            matched = [tag for tag in tags if tag in labels]
            if campaign.tagsIsAllowed and not matched:
                return False
            if not campaign.tagsIsAllowed and matched:
                return False
    return True


def groupImpact(group, wrapper, check, labels, today):
    """Aggregated impact of the campaigns and sub-groups of the group, or None."""
    found = []
    for campaign in group.discountCampaigns:
        if not campaignWorks(campaign, labels, today):
            continue
        impacts = []
        for discount in campaign.discounts:
            if discount.discountRate is None:
                continue
            for obj in wrapper.getObjects():
                if discount.isValidObject(obj) and discount.isConditionsTrue(obj, check, Context()):
                    impacts.append(discount.getImpact(obj, wrapper, Context()))
        impact = domain.aggregateImpact(impacts, campaign.interactionType)
        if impact is not None and impact.getImpacts():
            found.append(impact)
    for child in group.childGroups:
        impact = groupImpact(child, wrapper, check, labels, today)
        if impact is not None and impact.getImpacts():
            found.append(impact)
    return domain.aggregateImpact(found, group.interactionType)


def calculate(jRoot, lines, cards, labels):
    """
    [barcode (None for the check), campaign id, campaign name, discount name (the campaign's name in the scheme),
    amount] of every pure impact of the scheme on the check.
    """
    now = datetime.now()
    check = makeCheck(lines, cards, now)
    wrapper = CheckWrapper(check)
    impact = groupImpact(discsystem2json.createCampaignGroup(jRoot, None), wrapper, check, list(labels), now.date())
    rows = []
    if impact is not None:
        for pure in impact.getImpacts():
            if pure.type != 'PURE' or not pure.absoluteValue:
                continue
            barcode = None
            number = pure.impactObject.positionNumber
            if number != -1:
                for item in check['goodsitems']:
                    if item['posnum'] == number:
                        barcode = item['bcode']
            rows.append([barcode, str(pure.campaign.id), pure.campaign.name, pure.campaign.name, float(pure.absoluteValue)])
    return rows

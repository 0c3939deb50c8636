"""
Check the engine tests compute on, and the host's loop over its objects.
"""
from sybenix.objectdiscount import Amount
from sybenix.checkwrapper import CheckWrapper


def position(posnum, code, quantity, price, catalog):
    return {'posnum': posnum, 'code': code, 'bcode': code + '0', 'bquant': quantity, 'cquant': quantity,
            'price': price, 'sumn': Amount(price * quantity), 'sumb': Amount(price * quantity),
            'partOfDisKit': False, 'packingMode': False, 'tmcunit': {'fractional': False},
            'tmc': {'catalogs': [{'catalogid': catalog}]}}


def check():
    """300.00 on Friday 2024-03-15 10:30: 2 x A1 at 50.00 (catalog C1), 1 x B2 at 200.00 (C2); card 77."""
    return {'sumb': Amount(300.0), 'datetimebeg': '2024-03-15 10:30:00',
            'goodsitems': [position(1, 'A1', 2.0, 50.0, 'C1'), position(2, 'B2', 1.0, 200.0, 'C2')],
            'cardrecords': [{'card': {'number': '77', 'client': {'birthday': '1980-03-16',
                                                                 'extendedoptions': 'vip,staff'}}}]}


class Context(object):

    def __init__(self):
        self.cards = []


def impacts(discount, check):
    """Impact groups of the discount on the objects of the check it is valid for."""
    wrapper = CheckWrapper(check)
    groups = []
    for obj in wrapper.getObjects():
        if discount.isValidObject(obj) and discount.isConditionsTrue(obj, check, Context()):
            groups.append(discount.getImpact(obj, wrapper, Context()))
    return groups


def amounts(groups):
    """{position number (-1 for the check): discount} of the pure impacts of the groups."""
    return dict((i.impactObject.positionNumber, i.absoluteValue)
                for g in groups for i in g.getImpacts() if i.type == 'PURE')

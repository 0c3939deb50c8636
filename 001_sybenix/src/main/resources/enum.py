"""
Enum base of the discount engine.

An Enum subclass lists its members as class attributes made with Item();
the class gives each member the name of its attribute. A member hashes and
compares by that name, also against a plain string: the converter keeps the
host's enum values as their names (str(...)).
"""


class Item(object):

    def __init__(self):
        self.name = None

    def __eq__(self, other):
        if isinstance(other, Item):
            return self.name == other.name
        return self.name == other

    def __ne__(self, other):
        return not self.__eq__(other)

    def __hash__(self):
        return hash(self.name)

    def __str__(self):
        return self.name

    __repr__ = __str__


class EnumType(type):

    def __init__(cls, name, bases, attrs):
        super(EnumType, cls).__init__(name, bases, attrs)
        for key, value in attrs.items():
            if isinstance(value, Item):
                value.name = key


class Enum(object):
    __metaclass__ = EnumType

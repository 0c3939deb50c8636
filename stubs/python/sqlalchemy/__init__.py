# Stand-in for SQLAlchemy (package sqlalchemy), which no reachable registry serves for Jython 2.5.
# It holds only the schema names that sybenix.mapper uses at module level to describe its table:
# MetaData, Table, Column and the column types Integer, String(length), Text.


class MetaData(object):

    def __init__(self):
        self.tables = {}


class Integer(object):
    pass


class Text(object):
    pass


class String(object):

    def __init__(self, length=None):
        self.length = length


class Column(object):

    def __init__(self, name, type, primary_key=False):
        self.name = name
        self.type = type
        self.primary_key = primary_key


class Table(object):

    def __init__(self, name, metadata, *columns):
        self.name = name
        self.metadata = metadata
        self.columns = list(columns)
        metadata.tables[name] = self

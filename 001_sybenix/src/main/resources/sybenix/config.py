"""
Settings of the discount engine: Config().getBool(section, key, default).

They are read from the INI file named by the Java system property
"sybenix.config", e.g.

    [Discounts]
    unitePositionsInKit = false

A missing file, section or key gives the default.
"""
from ConfigParser import ConfigParser

from java.lang import System


class Config(object):

    def __init__(self):
        self.parser = ConfigParser()
        path = System.getProperty('sybenix.config')
        if path:
            self.parser.read(path)

    def getBool(self, section, key, default):
        if self.parser.has_option(section, key):
            return self.parser.getboolean(section, key)
        return default

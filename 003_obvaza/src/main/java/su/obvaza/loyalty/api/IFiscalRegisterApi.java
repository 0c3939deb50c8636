/*
 * Reads the full list of fiscal register settings and the list of their groups, and saves one
 * settings object per call.
 */
package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.models.FiscalRegisterSettings;
import su.obvaza.loyalty.api.models.FiscalRegisterSettingsGroup;

public interface IFiscalRegisterApi {
    List<FiscalRegisterSettings> getFiscalRegisterSettings();

    List<FiscalRegisterSettingsGroup> getFiscalRegisterGroups();

    void saveFiscalRegisterSettings(FiscalRegisterSettings settings);
}

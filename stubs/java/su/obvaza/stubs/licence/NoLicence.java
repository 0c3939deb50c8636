package su.obvaza.stubs.licence;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.licence.LicenceResponsesApi;
import su.obvaza.loyalty.api.models.licence.LicenceResponse;
import su.obvaza.loyalty.api.models.licence.LoyaltyLicenceError;
import su.obvaza.loyalty.licence.service.LicenceManagementService;

/**
 * Stand-in for the licence logic ({@link LicenceResponsesApi}, {@link LicenceManagementService}): this installation
 * has no licence and no key can be made, so {@link #validateLicence()}, {@link #uploadLicence(String)} and
 * {@link #getOnlineLicence(String)} always answer a refusal, and there is no expiration date. The hardware id is
 * computed from this machine (host name and MAC addresses). The licence server is not called.
 */
public class NoLicence implements LicenceResponsesApi, LicenceManagementService {
    private static final Logger log = LoggerFactory.getLogger(NoLicence.class);

    @Override
    public LicenceResponse validateLicence() {
        return refusal(LoyaltyLicenceError.LICENCE_NOT_FOUND,
                "<b>Лицензия не найдена.</b><br>Для работы Obvaza:Loyalty загрузите ключ лицензии для этого сервера.");
    }

    @Override
    public LicenceResponse uploadLicence(String licence) {
        log.warn("Licence key refused");
        return refusal(LoyaltyLicenceError.INVALID_KEY, "ключ лицензии недействителен для этого сервера");
    }

    @Override
    public LicenceResponse getOnlineLicence(String contragentId) {
        log.warn("Online licence for {} refused: no licence server", contragentId);
        return refusal(LoyaltyLicenceError.SERVER_UNAVAILABLE, "сервер лицензирования недоступен");
    }

    /**
     * @return SHA-256 of the host name and the MAC addresses of the network interfaces, as 8 groups of 4 hex digits
     */
    @Override
    public String getHardwareId() {
        StringBuilder source = new StringBuilder(hostName());
        macAddresses().forEach(mac -> source.append('|').append(mac));
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-256").digest(source.toString().getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            if (i > 0 && i % 2 == 0) {
                id.append('-');
            }
            id.append(String.format("%02X", hash[i]));
        }
        return id.toString();
    }

    /**
     * @return null: there is no valid licence
     */
    @Override
    public LocalDate getExprirationDate() {
        return null;
    }

    private static LicenceResponse refusal(LoyaltyLicenceError code, String message) {
        LicenceResponse response = new LicenceResponse();
        response.setCode(code);
        response.setMessage(message);
        return response;
    }

    private static String hostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            log.warn("Host name unknown: {}", e.getMessage());
            return "";
        }
    }

    private static List<String> macAddresses() {
        List<String> macs = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder text = new StringBuilder();
                    for (byte b : mac) {
                        text.append(String.format("%02x", b));
                    }
                    macs.add(text.toString());
                }
            }
        } catch (SocketException e) {
            log.warn("Network interfaces unknown: {}", e.getMessage());
        }
        Collections.sort(macs);
        return macs;
    }
}

package su.obvaza.stubs.certificateserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;

import su.obvaza.loyalty.api.ICertificateDataApi;
import su.obvaza.loyalty.api.models.ServerInfo;
import su.obvaza.stubs.bonusserver.BonusLedger;

/**
 * Stand-in for the certificate server (certificates, their balance operations and transactions), which
 * can't be had here: declares an in-process bean of its REST API over state kept in memory, seeded from
 * the data file {@code su/obvaza/stubs/certificateserver/certificate-server.json}.
 */
@Configuration
public class CertificateServerStandIn {

    private static final String DATA_FILE = "su/obvaza/stubs/certificateserver/certificate-server.json";

    @Bean
    public ICertificateDataApi certificateDataApi() throws IOException {
        JsonNode data;
        try (InputStream in = new ClassPathResource(DATA_FILE).getInputStream()) {
            data = new ObjectMapper().readTree(in);
        }
        return new CertificateDataApiStandIn(new BonusLedger(data),
                new ObjectMapper().treeToValue(data.path("serverInfo"), ServerInfo.class));
    }
}

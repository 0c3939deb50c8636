package su.obvaza.stubs.couponserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;

import su.obvaza.loyalty.api.ICouponDataApi;
import su.obvaza.loyalty.api.models.ServerInfo;
import su.obvaza.loyalty.api.models.coupons.Coupon;

/**
 * Stand-in for the coupon server (search, activation, removal and batch creation of coupons), which can't
 * be had here: declares an in-process bean of its REST API over coupons kept in memory, seeded from the
 * data file {@code su/obvaza/stubs/couponserver/coupon-server.json}.
 */
@Configuration
public class CouponServerStandIn {

    private static final String DATA_FILE = "su/obvaza/stubs/couponserver/coupon-server.json";

    @Bean
    public ICouponDataApi couponDataApi() throws IOException {
        JsonNode data;
        try (InputStream in = new ClassPathResource(DATA_FILE).getInputStream()) {
            data = new ObjectMapper().readTree(in);
        }
        List<Coupon> coupons = new ArrayList<>();
        for (JsonNode node : data.path("coupons")) {
            Coupon coupon = new Coupon();
            coupon.setNumber(node.path("number").asText());
            coupon.setState(Coupon.CouponStatus.valueOf(node.path("state").asText()));
            coupon.setMask(node.path("mask").asText(null));
            coupon.setCampaignId(node.path("campaignId").asText(null));
            coupon.setDateBeg(node.hasNonNull("dateBeg") ? LocalDate.parse(node.path("dateBeg").asText()) : null);
            coupon.setDateEnd(node.hasNonNull("dateEnd") ? LocalDate.parse(node.path("dateEnd").asText()) : null);
            coupon.setDateUsed(node.hasNonNull("dateUsed") ? LocalDateTime.parse(node.path("dateUsed").asText()) : null);
            coupons.add(coupon);
        }
        return new CouponDataApiStandIn(coupons, new ObjectMapper().treeToValue(data.path("serverInfo"), ServerInfo.class));
    }
}

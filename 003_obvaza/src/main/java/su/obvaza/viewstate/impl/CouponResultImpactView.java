/*
 * Supplies the coupon-specific parts of the shared result-impact view: its panel location, the
 * coupon campaign view, the coupon template engine and the CouponCampaign type.
 * postResultProcessor turns a coupon result that holds a coupon settings id in its code into a
 * result that carries that settings entry's own values.
 */
package su.obvaza.viewstate.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignResultCoupon;
import su.obvaza.loyalty.api.models.CampaignTemplateContainer;
import su.obvaza.loyalty.api.models.CouponCampaign;
import su.obvaza.loyalty.api.models.CouponSettings;
import su.obvaza.loyalty.api.template.engine.result.ICouponGenResultTemplateEngineApi;
import su.obvaza.loyalty.api.template.engine.result.IResultTemplateEngineBaseApi;
import su.obvaza.viewstate.ICampaignViewStateBuilder;
import su.obvaza.viewstate.impl.coupon.CouponCampaignView;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class CouponResultImpactView extends ResultImpactViewStateBuilder {

	/**
	 * Spring's lazy injection means the campaign view is not resolved until it is first used.
	 */
	@Autowired @Lazy
	private CouponCampaignView campaignView;
	@Autowired
	private ICouponGenResultTemplateEngineApi templateEngine;

	@Override
	public SlidePanelService.Location getViewLocation() {
		return SlidePanelService.Location.COUPON_RESULT_IMPACT;
	}

	@Override
	public ICampaignViewStateBuilder getCampaignView() {
		return campaignView;
	}

	@Override
	protected IResultTemplateEngineBaseApi getTemplatesEngineApi() {
		return templateEngine;
	}

	@Override
	protected void postResultProcessor(CampaignTemplateContainer resultContainer) {
		// The cast requires the container's result to be a coupon result.
		CampaignResultCoupon resultCoupon = (CampaignResultCoupon) resultContainer.getResult();
		// Compares the result's code with each settings id. On the first match, the code becomes
		// the settings number, the other print fields are copied and the loop stops. For example,
		// code "s1" matching id "s1" with number "0042" ends as code "0042". With no match the
		// result stays unchanged.
		for (CouponSettings settings : resultContainer.getCampaignCouponSettings().values()) {
			if (resultCoupon.getCode().equals(settings.getId())) {
				resultCoupon.setCode(settings.getNumber());
				resultCoupon.setPrefix(settings.getPrefix());
				resultCoupon.setTitle(settings.getName());
				resultCoupon.setText(settings.getText());
				resultCoupon.setXmlTemplateId(settings.getXmlTemplateId());
				resultCoupon.setCouponNumberFormat(settings.getCouponNumberFormat());
				resultCoupon.setCouponType(settings.getCouponType());
				resultCoupon.setPrintWithoutBarcode(settings.getPrintWithoutBarcode());
				break;
			}
		}
	}

	@Override
	protected Class<? extends Campaign> getCampaignType() {
		return CouponCampaign.class;
	}

}

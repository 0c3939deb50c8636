package su.obvaza.viewstate.impl.permission;

import java.util.ArrayList;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.models.PermissionField;
import su.obvaza.loyalty.api.models.PermissionRole;
import su.obvaza.viewstate.impl.bonusautoaccrue.BonusAutoAccrueMainView;
import su.obvaza.viewstate.impl.cards.CardMainView;
import su.obvaza.viewstate.impl.cards.cardgroup.CardGroupController;
import su.obvaza.viewstate.impl.cards.cardgroup.CardGroupEditController;
import su.obvaza.viewstate.impl.cards.organization.OrganizationController;
import su.obvaza.viewstate.impl.cards.organization.OrganizationEditController;
import su.obvaza.viewstate.impl.certificate.CertificateGroupController;
import su.obvaza.viewstate.impl.certificate.CertificateGroupEditController;
import su.obvaza.viewstate.impl.coupon.CouponCampaignTableView;
import su.obvaza.viewstate.impl.coupon.serverview.ServerCouponsView;

@Service
public class PermissionServiceImpl implements PermissionService {

    private static final String CARD_MAIN_VIEW = CardMainView.class.getName();
    private static final String CARD_GROUP_CONTROLLER = CardGroupController.class.getName();
    private static final String CARD_GROUP_EDIT_CONTROLLER = CardGroupEditController.class.getName();
    private static final String COUPON_VIEW_CONTROLLER = ServerCouponsView.class.getName();
    private static final String ORGANIZATION_CONTROLLER = OrganizationController.class.getName();
    private static final String ORGANIZATION_EDIT_CONTROLLER = OrganizationEditController.class.getName();
    private static final String CERTIFICATE_GROUP_CONTROLLER = CertificateGroupController.class.getName();
    private static final String CERTIFICATE_GROUP_EDIT_CONTROLLER = CertificateGroupEditController.class.getName();
    private static final String BONUS_AUTO_ACCRUE_MAIN_VIEW = BonusAutoAccrueMainView.class.getName();
    private static final String COUPON_CAMPAIGN_TABLE_VIEW = CouponCampaignTableView.class.getName();

    private static PermissionRole getCouponsControl() {
        PermissionRole editorCoupone = new PermissionRole();
        editorCoupone.setId("180");
        editorCoupone.setName("Управление купонами");
        ArrayList<PermissionField> rightEditorCoupone = new ArrayList<>();
        rightEditorCoupone.add(new PermissionField(COUPON_VIEW_CONTROLLER, "removeCouponsBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorCoupone.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
        rightEditorCoupone.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.ENABLE));
        editorCoupone.setPermissions(rightEditorCoupone);
        editorCoupone.setOnlyCS4(true);
        return editorCoupone;
    }

    private static PermissionRole getViewCardGroup() {
        PermissionRole viewCardGroup = new PermissionRole();
        viewCardGroup.setId("100");
        viewCardGroup.setName("Просмотр групп карт");
        ArrayList<PermissionField> rightViewCardGroup = new ArrayList<>();
        rightViewCardGroup.add(new PermissionField(CARD_MAIN_VIEW, "cardGroupTab", PermissionField.PermissionRight.ENABLE));
        rightViewCardGroup.add(new PermissionField(CARD_GROUP_CONTROLLER, "addCardGroup", PermissionField.PermissionRight.DISABLE));
        rightViewCardGroup.add(new PermissionField(CARD_GROUP_CONTROLLER, "editCardGroup", PermissionField.PermissionRight.ENABLE));
        rightViewCardGroup.add(new PermissionField(CARD_GROUP_CONTROLLER, "removeCardGroup", PermissionField.PermissionRight.DISABLE));
        rightViewCardGroup.add(new PermissionField(CARD_GROUP_EDIT_CONTROLLER, "cardGroupEditPanel",
                PermissionField.PermissionRight.DISABLE));
        rightViewCardGroup.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
        rightViewCardGroup.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.DISABLE));
        viewCardGroup.setPermissions(rightViewCardGroup);
        return viewCardGroup;
    }

    private static PermissionRole getEditorOrganization() {
        PermissionRole editorOrganization = new PermissionRole();
        editorOrganization.setId("160");
        editorOrganization.setName("Управление организациями");
        ArrayList<PermissionField> rightEditorOrganization = new ArrayList<>();
        rightEditorOrganization.add(new PermissionField(CARD_MAIN_VIEW, "organizationTab", PermissionField.PermissionRight.ENABLE));
        rightEditorOrganization.add(new PermissionField(ORGANIZATION_CONTROLLER, "addOrganization",
                PermissionField.PermissionRight.ENABLE));
        rightEditorOrganization.add(new PermissionField(ORGANIZATION_CONTROLLER, "editOrganization",
                PermissionField.PermissionRight.ENABLE));
        rightEditorOrganization.add(new PermissionField(ORGANIZATION_CONTROLLER, "removeOrganization",
                PermissionField.PermissionRight.ENABLE));
        rightEditorOrganization.add(new PermissionField(ORGANIZATION_EDIT_CONTROLLER, "okBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorOrganization.add(new PermissionField(ORGANIZATION_EDIT_CONTROLLER, "organizationEditPanel",
                PermissionField.PermissionRight.ENABLE));
        rightEditorOrganization.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
        rightEditorOrganization.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.DISABLE));
        editorOrganization.setPermissions(rightEditorOrganization);
        return editorOrganization;
    }

    private static PermissionRole getViewOrganization() {
        PermissionRole viewOrganization = new PermissionRole();
        viewOrganization.setId("170");
        viewOrganization.setName("Просмотр организвций");
        ArrayList<PermissionField> rightViewOrganization = new ArrayList<>();
        rightViewOrganization.add(new PermissionField(CARD_MAIN_VIEW, "organizationTab", PermissionField.PermissionRight.ENABLE));
        rightViewOrganization.add(new PermissionField(ORGANIZATION_CONTROLLER, "addOrganization",
                PermissionField.PermissionRight.DISABLE));
        rightViewOrganization.add(new PermissionField(ORGANIZATION_CONTROLLER, "editOrganization",
                PermissionField.PermissionRight.ENABLE));
        rightViewOrganization.add(new PermissionField(ORGANIZATION_CONTROLLER, "removeOrganization",
                PermissionField.PermissionRight.DISABLE));
        rightViewOrganization.add(new PermissionField(ORGANIZATION_EDIT_CONTROLLER, "organizationEditPanel",
                PermissionField.PermissionRight.DISABLE));
        rightViewOrganization.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
        rightViewOrganization.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.DISABLE));
        viewOrganization.setPermissions(rightViewOrganization);
        return viewOrganization;
    }

    private static PermissionRole getEditorCertGroup() {
        PermissionRole editorCertGroup = new PermissionRole();
        editorCertGroup.setId("130");
        editorCertGroup.setName("Управление группами сертификатов");

        ArrayList<PermissionField> rightEditorCertGroup = new ArrayList<>();
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "certificateGroupGridRoot", PermissionField.PermissionRight.ENABLE));

        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "addCertificateGroupBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "editCertificateGroupBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "removeCertificateGroupBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "generateCertificateBtn", PermissionField.PermissionRight.ENABLE));


        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "inputMethodSelect", PermissionField.PermissionRight.ENABLE));
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "code", PermissionField.PermissionRight.ENABLE));
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "name", PermissionField.PermissionRight.ENABLE));
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "rangefrom", PermissionField.PermissionRight.ENABLE));
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "rangeto", PermissionField.PermissionRight.ENABLE));
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "sum", PermissionField.PermissionRight.ENABLE));
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "minsum", PermissionField.PermissionRight.ENABLE));
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "maxsum", PermissionField.PermissionRight.ENABLE));
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "multiplesum", PermissionField.PermissionRight.ENABLE));
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "tmccode", PermissionField.PermissionRight.ENABLE));
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "okBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "fullySpendCheck", PermissionField.PermissionRight.ENABLE));
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "skipLastSymbolCheck", PermissionField.PermissionRight.ENABLE));
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "deptcode", PermissionField.PermissionRight.ENABLE));
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "regexpattern", PermissionField.PermissionRight.ENABLE));
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "vatcode", PermissionField.PermissionRight.ENABLE));
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "paymentobject", PermissionField.PermissionRight.ENABLE));
        rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "addHeaderLiveLimitBtn", PermissionField.PermissionRight.ENABLE));

        rightEditorCertGroup.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
        rightEditorCertGroup.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.DISABLE));

        editorCertGroup.setPermissions(rightEditorCertGroup);
        return editorCertGroup;
    }

    private static PermissionRole getViewCertGroup() {
        PermissionRole viewCertGroup = new PermissionRole();
        viewCertGroup.setId("140");
        viewCertGroup.setName("Просмотр групп сертификатов");

        ArrayList<PermissionField> rightViewCertGroup = new ArrayList<>();
        rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "certificateGroupGridRoot", PermissionField.PermissionRight.ENABLE));

        rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "addCertificateGroupBtn", PermissionField.PermissionRight.DISABLE));
        rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "editCertificateGroupBtn", PermissionField.PermissionRight.ENABLE));
        rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "removeCertificateGroupBtn", PermissionField.PermissionRight.DISABLE));
        rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "generateCertificateBtn", PermissionField.PermissionRight.DISABLE));

        rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "inputMethodSelect", PermissionField.PermissionRight.DISABLE));
        rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "code", PermissionField.PermissionRight.DISABLE));
        rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "name", PermissionField.PermissionRight.DISABLE));
        rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "rangefrom", PermissionField.PermissionRight.DISABLE));
        rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "rangeto", PermissionField.PermissionRight.DISABLE));
        rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "sum", PermissionField.PermissionRight.DISABLE));
        rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "minsum", PermissionField.PermissionRight.DISABLE));
        rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "maxsum", PermissionField.PermissionRight.DISABLE));
        rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "multiplesum", PermissionField.PermissionRight.DISABLE));
        rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "tmccode", PermissionField.PermissionRight.DISABLE));
        rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "fullySpendCheck", PermissionField.PermissionRight.DISABLE));
        rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "skipLastSymbolCheck", PermissionField.PermissionRight.DISABLE));
        rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "vatcode", PermissionField.PermissionRight.DISABLE));
        rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "paymentobject", PermissionField.PermissionRight.DISABLE));
        rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "addHeaderLiveLimitBtn", PermissionField.PermissionRight.DISABLE));

        rightViewCertGroup.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
        rightViewCertGroup.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.DISABLE));

        viewCertGroup.setPermissions(rightViewCertGroup);
        return viewCertGroup;
    }

}

/*
 * Builds and shows a modal window that describes one loyalty campaign: an HTML summary rendered
 * from a FreeMarker template, and a tab where the user picks one of the campaign's catalogs and
 * browses its items in a grid. The caller sets the campaign (and optionally the campaign API)
 * first, then calls activate, which renders the summary and opens the window. showWindow then
 * fills the catalog combo box. Choosing a catalog builds a fresh data provider that the grid, the
 * code filter, the refresh button and the full-info checkbox all act on. The bean is
 * session-scoped, so this state is kept per user session.
 */
package su.obvaza.viewstate.impl.campaigninfo;

import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.SerializablePredicate;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import freemarker.cache.ClassTemplateLoader;
import freemarker.ext.util.WrapperTemplateModel;
import freemarker.template.Configuration;
import freemarker.template.TemplateExceptionHandler;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICatalogInfoMongoApi;
import su.obvaza.loyalty.api.ICouponFormatApi;
import su.obvaza.loyalty.api.IShopsControllerApi;
import su.obvaza.loyalty.api.exceptions.RestMethodCallException;
import su.obvaza.loyalty.api.models.AdvertisingCampaign;
import su.obvaza.loyalty.api.models.BonusAutoAccrueCampaign;
import su.obvaza.loyalty.api.models.BonusCampaign;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignResultKitObject;
import su.obvaza.loyalty.api.models.CampaignResultPositionNotification;
import su.obvaza.loyalty.api.models.CouponCampaign;
import su.obvaza.loyalty.api.models.CouponFormat;
import su.obvaza.loyalty.api.models.CouponSettings;
import su.obvaza.loyalty.api.models.DiscountCampaign;
import su.obvaza.loyalty.api.models.LimitCampaign;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.ShopInfo;
import su.obvaza.loyalty.api.models.ShopLabel;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.api.models.catalogs.CatalogItem;
import su.obvaza.loyalty.api.models.utils.CampaignUtils;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.loyalty.utils.DateLocalizator;
import su.obvaza.viewstate.ICampaignInfoWindowViewStateBuilder;
import su.obvaza.viewstate.impl.BaseModalWindow;
import su.obvaza.viewstate.impl.LoyaltyTableService;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.campaigninfo.cache.TagsCacheService;

/**
 * Окно с информацией о кампании
 * Отображает полную информацию по кампании (описание и настройки)
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "campaign-info-window.xml")
public class CampaignInfoWindowViewStateBuilder extends BaseModalWindow implements ICampaignInfoWindowViewStateBuilder {
	private static final Logger log = LoggerFactory.getLogger(CampaignInfoWindowViewStateBuilder.class);

	/**
	 * Injected through the field rather than the constructor. It is used both by the catalog data
	 * provider and for the shop name shown in the checkbox caption.
	 */
	@Autowired
	private IShopsControllerApi shopsControllerApi;

	@UiField
	private Label infoCampaignLbl;
	@UiField
	private Button exitBtn;
	@UiField
	private CheckBox uploadWithFullInfo;
	@UiField
	private ComboBox<Catalog> catalogComboBox;
	@UiField("TabSheet")
	private TabSheet campaignInfoTab;
	@UiField
	private Panel campaignCatalogsPanel;
	@UiField
	private Panel campaignInfoLayoutPanel;
	@UiField
	private Button updateBtn;
	@UiField
	private Button updateCatalogGridBtn;
	@UiField
	private Grid<CatalogItem> catalogItemGrid;
	@UiField("CampaignInfoWindow")
	private VerticalLayout content;

	/**
	 * Built in createCatalogGrid, not bound from the template, so claraReadyPhase must run before
	 * any catalog selection or close() touches it.
	 */
	private TextField codeFilter;
	/**
	 * Must be set through setCurrentCampaign before activate or showWindow, which both read it
	 * without a null check.
	 */
	private Campaign currentCampaign;

	/**
	 * May be left null. renderCatalogs then falls back to the in-memory campaign, but only when
	 * that campaign has a composite parent id.
	 */
	private ICampaignMongoBaseApi campaignApi;
	private final IFreemarkerService freemarkerService;
	private final ICouponFormatApi couponFormatApi;
	private final LoyaltyTableService loyaltyTableService;
	private final ICampaignDataApi restCampaignDataApi;
	private final ICatalogInfoMongoApi catalogInfoMongoApi;
	private final TagsCacheService tagsCacheService;
	/**
	 * Null until the user first picks a catalog, and replaced on every new pick. The listeners
	 * check for null so they do nothing before that.
	 */
	private CampaignCatalogsDataProvider campaignCatalogsDataProvider;

	@Autowired
	public CampaignInfoWindowViewStateBuilder(IFreemarkerService freemarkerService,
											  @Lazy ICouponFormatApi couponFormatApi,
											  SessionService sessionService,
											  LoyaltyTableService loyaltyTableService,
											  ICampaignDataApi restCampaignDataApi,
											  ICatalogInfoMongoApi catalogInfoMongoApi,
											  TagsCacheService tagsCacheService) {
		this.freemarkerService = freemarkerService;
		this.couponFormatApi = couponFormatApi;
		this.loyaltyTableService = loyaltyTableService;
		this.restCampaignDataApi = restCampaignDataApi;
		this.catalogInfoMongoApi = catalogInfoMongoApi;
		this.tagsCacheService = tagsCacheService;
	}

	/**
	 * Runs once after the template fields are bound. It wires every listener and builds the grid
	 * columns, so it has to finish before activate is first used.
	 */
	@Override
	public void claraReadyPhase() {
		infoCampaignLbl.setContentMode(ContentMode.HTML);

		exitBtn.addClickListener((Button.ClickListener & Serializable) event -> {
			close();
		});
		// Changing the checkbox reloads the current provider with or without full product info.
		// Before any catalog is chosen there is no provider to update.
		uploadWithFullInfo.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
			if (campaignCatalogsDataProvider != null) {
				campaignCatalogsDataProvider.setLoadProductFullInfo(
						BooleanUtils.isTrue((Boolean) event.getValue()));
				campaignCatalogsDataProvider.refreshAll();
			}
		});

		campaignInfoTab.getTab(campaignInfoLayoutPanel).setCaption("Общее");
		campaignInfoTab.getTab(campaignCatalogsPanel).setCaption("Список каталогов акции");
		// The refresh button is shown only while the catalogs tab is selected and a catalog is
		// chosen. For example, if the user switches back to the general tab, the button hides even
		// though a catalog stays selected.
		campaignInfoTab.addSelectedTabChangeListener((TabSheet.SelectedTabChangeListener & Serializable) tab -> {
			updateCatalogGridBtn.setVisible(campaignInfoTab.getSelectedTab().equals(campaignCatalogsPanel)
					&& catalogComboBox.getValue() != null
			);
		});

		updateCatalogGridBtn.setIcon(VaadinIcons.REFRESH);
		updateCatalogGridBtn.addClickListener((Button.ClickListener & Serializable) event -> catalogItemGrid.getDataProvider().refreshAll());

		// Must come before the combo listener can fire, because that listener clears and enables
		// codeFilter, which is created here.
		createCatalogGrid();
		catalogComboBox.setItemCaptionGenerator((ItemCaptionGenerator & Serializable) item -> ((Catalog)item).getName());
		catalogComboBox.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
			// Clearing the filter fires its own listener, which gives the outgoing provider a
			// pass-all filter. The new catalog then starts unfiltered.
			codeFilter.clear();
			Catalog campaignCatalog = (Catalog) event.getValue();
			if (campaignCatalog != null) {
				List<CatalogItem> items = catalogInfoMongoApi.getCatalogItemsByCatalogId(campaignCatalog.getId());
				campaignCatalogsDataProvider = new CampaignCatalogsDataProvider(items, restCampaignDataApi, shopsControllerApi);
				// The new provider takes on the checkbox's current state, so the full-info choice
				// survives a switch between catalogs.
				campaignCatalogsDataProvider.setLoadProductFullInfo(BooleanUtils.isTrue(uploadWithFullInfo.getValue()));
				campaignCatalogsDataProvider.refreshAll();
				catalogItemGrid.setDataProvider(campaignCatalogsDataProvider);

				updateCatalogGridBtn.setVisible(true);
				codeFilter.setEnabled(true);
			}
			else {
				// With no catalog selected, the grid is emptied, and the refresh button and filter
				// are turned off.
				catalogItemGrid.setItems(Collections.emptyList());

				updateCatalogGridBtn.setVisible(false);
				codeFilter.setEnabled(false);
			}

		});
	}

	/**
	 * Renders the campaign summary, resets the full-info checkbox and opens the window. The
	 * summary is built from a template context whose keys the template reads by name, so renaming
	 * any key here breaks the template.
	 */
	@Override
	public void activate() {
		Configuration cfg = new Configuration();
		cfg.setDefaultEncoding("UTF-8");
		cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
		cfg.setTemplateLoader(new ClassTemplateLoader(getClass(), "/su/obvaza/loyalty/service/templates"));

		StringBuilder sb = new StringBuilder();

		// Used as-is when the campaign has no weekday limit, meaning the campaign runs on any day.
		String weekDayLimit = "<b>В любой день</b>";
		if (CollectionUtils.isNotEmpty(currentCampaign.getWeekDayLimit())) {
			StringBuilder sbWeekDay = new StringBuilder();
			sbWeekDay.append("Дни недели: ");

			String separator = "";
			// The separator is empty on the first pass and ", " afterwards. For days [1, 3] this
			// yields "Дни недели: <b>A</b>, <b>B</b>", where A and B are the WEEK_DAYS entries for
			// 1 and 3.
			for (Integer dayNum : currentCampaign.getWeekDayLimit()) {
				sbWeekDay.append(separator);
				sbWeekDay.append("<b>").append(LoyaltyConstants.WEEK_DAYS.get(dayNum)).append("</b>");
				separator = ", ";
			}
			weekDayLimit = sbWeekDay.toString();
		}

		// Merges the cached tag groups with the campaign's own groups, then fills in display names
		// from the cached tags, so the template gets named tags.
		List<ShopGroupLabel> shopGroupLabels = tagsCacheService.getTagGroups();
		List<ShopLabel> shopLabels = tagsCacheService.getTags();
		List<ShopGroupLabel> tags = loyaltyTableService.mergeShopGroupLabel(shopGroupLabels,
				currentCampaign.getShopGroupLabels());

		loyaltyTableService.updateNameShopLabel(tags, shopLabels);

		Map<String, Object> ctx = new HashMap<>();
		ctx.put("campaign", currentCampaign);
		ctx.put("weekDayLimit", weekDayLimit);
		// The helper and the class objects put alongside it let the template test the campaign's
		// concrete type, for example instanceOf(campaign, CouponCampaign).
		ctx.put("instanceOf", new InstanceOfMethod());
		ctx.put("CouponCampaign", CouponCampaign.class);
		ctx.put("BonusCampaign", BonusCampaign.class);
		ctx.put("LimitCampaign", LimitCampaign.class);
		ctx.put("BonusAutoAccrueCampaign", BonusAutoAccrueCampaign.class);
		ctx.put("DiscountCampaign", DiscountCampaign.class);
		ctx.put("AdvertisingCampaign", AdvertisingCampaign.class);
		ctx.put("rusDate", new RusDate());
		// True whenever the campaign has a composite parent id, even an empty string, because only
		// null is treated as false here.
		ctx.put("Composite", currentCampaign.getCompositeParentId() != null);
		ctx.put("couponFormats", getCouponFormats());
		ctx.put("campaignUtils", new CampaignUtils());
		ctx.put("tags", tags);
		ctx.put("CampaignResultKitObject", CampaignResultKitObject.class);
		ctx.put("CampaignResultPositionNotification", CampaignResultPositionNotification.class);

		// The "hasQualifierBack" key is added only for coupon campaigns. If the qualifiers cannot
		// be converted, the flag falls back to false and rendering goes on.
		if (currentCampaign instanceof CouponCampaign) {
			boolean hasQualifierBack = false;
			try {
				hasQualifierBack = ((CouponCampaign) currentCampaign).hasQualifierBack();
			} catch (IllegalArgumentException e) {
				log.warn("Qualifiers convert error");
			}

			ctx.put("hasQualifierBack", hasQualifierBack);
		}

		// A template failure becomes an unchecked exception. The label is then left unchanged and
		// the window is not shown.
		try {
			sb.append(freemarkerService.processTemplate(ctx, "campaign-info-temp.ftl"));
		} catch (FreemarkerException ex) {
			throw new RuntimeException(ex);
		}

		// Resets the checkbox for every newly opened campaign. If a provider from a previous
		// catalog is still set, this also reloads it without full info.
		uploadWithFullInfo.setValue(false);

		infoCampaignLbl.setValue(sb.toString());
		showWindow();
	}

	/**
	 * Empties the grid, the combo and the filter before closing, so reopening the window for
	 * another campaign shows none of the previous campaign's catalog data.
	 */
	@Override
	public void close() {
		catalogItemGrid.setItems(Collections.emptyList());
		catalogComboBox.setItems(Collections.emptyList());
		codeFilter.clear();

		super.close();
	}

	/**
	 * Opens the window first, then sets its size, loads the catalog list and builds the checkbox
	 * caption with the default shop's name.
	 */
	@Override
	public void showWindow() {
		super.showWindow();

		setHeight("620px");
		setWidth("35%");

		renderCatalogs();

		uploadWithFullInfo.setCaption("Загружать наименования товаров и цены" +
				"(из магазина " + loadNameShop() + ")");
	}

	@Override
	public void setCurrentCampaign(Campaign currentCampaign) {
		this.currentCampaign = currentCampaign;
	}

	@Override
	protected com.vaadin.ui.Component getWindowContent() {
		return content;
	}

	@Override
	protected String getWindowTitle() {
		return "Информация об акции";
	}

	/**
	 * Returns the default shop's title. If no shop is found, it returns the store code in
	 * brackets, for example "[S01]". If the REST call fails, it logs the error and returns the
	 * bare code.
	 */
	private String loadNameShop(){
		String nameShop;

		try {
			ShopInfo shopInfo = shopsControllerApi.getShopByCode(shopsControllerApi.getDefaultStoreCode(),
					SessionService.getUser());
			nameShop = shopInfo != null ? shopInfo.getTitle() : "[" + shopsControllerApi.getDefaultStoreCode() + "]";
		} catch (RestMethodCallException ex) {
			log.error("Error when getting the name of the store with id {} to be displayed in the campaign information window.",
							shopsControllerApi.getDefaultStoreCode(), ex);
			nameShop = shopsControllerApi.getDefaultStoreCode();
		}

		return nameShop;
	}

	/**
	 * Uses the campaign as passed in only when it has a composite parent id and no campaign API
	 * was set. Otherwise it reloads the campaign by id to get its catalogs. The catalogs tab is
	 * hidden when there are none.
	 */
	private void renderCatalogs() {
		Campaign campaign;
		if (StringUtils.isNotEmpty(currentCampaign.getCompositeParentId()) && campaignApi == null) {
			campaign = currentCampaign;
		}
		else {
			campaign = campaignApi.getCampaign(currentCampaign.getId());
		}

		// Clearing the value first fires the combo listener with null, which empties the grid and
		// disables the filter before the new items are set.
		catalogComboBox.clear();

		if (campaign != null && CollectionUtils.isNotEmpty(campaign.getCampaignCatalogs())) {
			catalogComboBox.setItems(campaign.getCampaignCatalogs());

			campaignInfoTab.getTab(campaignCatalogsPanel).setVisible(true);
		}
		else {
			catalogComboBox.setItems(Collections.emptyList());

			campaignInfoTab.getTab(campaignCatalogsPanel).setVisible(false);
		}
	}

	/**
	 * Получить шаблоны купонов
	 *
	 * @return map ключ настроек купона - CouponFormat
	 */
	private Map<String, CouponFormat> getCouponFormats() {
		Map<String, CouponFormat> formats = new HashMap<>();
		Map<String, CouponSettings> settings = currentCampaign.getCampaignCouponSettings();
		if (settings != null) {
			// Поиск шаблона по id XML-шаблона из настроек
			for (Map.Entry<String, CouponSettings> entry : settings.entrySet()) {
				// Every settings entry is compared against the full format list by XML template
				// id. An entry with no match is left out of the map, and if several formats match,
				// the last one found wins.
				for (CouponFormat format : couponFormatApi.findAll()) {
					if (format.getId().equals(entry.getValue().getXmlTemplateId())) {
						formats.put(entry.getKey(), format);
					}
				}
			}
		}
		return formats;
	}

	/**
	 * Adds the item columns with fixed ids. The code column's id is what places the filter field
	 * in the extra header row. The numeric columns show an empty cell when the value is null.
	 */
	private void createCatalogGrid() {
		catalogItemGrid.addColumn((ValueProvider & Serializable) item -> ((CatalogItem)item).getCode())
				.setCaption("Код товара")
				.setHidable(false)
				.setId("codeColumn");
		catalogItemGrid.addColumn((ValueProvider & Serializable) item -> ((CatalogItem)item).getName())
				.setCaption("Наименование")
				.setHidable(true)
				.setId("nameColumn");
		catalogItemGrid.addColumn((ValueProvider & Serializable) item -> (((CatalogItem)item).getPrice() != null) ?
						getDecimalFormat().format(((CatalogItem)item).getPrice()) :
						""
				)
				.setCaption("Цена")
				.setHidable(true)
				.setId("priceColumn");
		catalogItemGrid.addColumn((ValueProvider & Serializable) item -> (((CatalogItem)item).getPercentdiscount() != null) ?
						getDecimalFormat().format(((CatalogItem)item).getPercentdiscount()) :
						""
				)
				.setCaption("Скидка")
				.setHidable(true)
				.setId("percentDiscountColumn");
		// The minimum, maximum and multiplicity columns start hidden, but the user can show them
		// from the column menu.
		catalogItemGrid.addColumn((ValueProvider & Serializable) item -> (((CatalogItem)item).getMincount() != null) ?
						getDecimalFormat().format(((CatalogItem)item).getMincount()) :
						""
				)
				.setCaption("Минимум")
				.setHidable(true)
				.setHidden(true)
				.setId("minCountColumn");
		catalogItemGrid.addColumn((ValueProvider & Serializable) item -> (((CatalogItem)item).getMaxcount() != null) ?
					getDecimalFormat().format(((CatalogItem)item).getMaxcount()) :
					""
			)
			.setCaption("Максимум")
			.setHidable(true)
			.setHidden(true)
			.setId("maxCountColumn");
		catalogItemGrid.addColumn((ValueProvider & Serializable) item -> (((CatalogItem)item).getMultiplicity() != null) ?
					getDecimalFormat().format(((CatalogItem)item).getMultiplicity()) :
					""
			)
			.setCaption("Кратность")
			.setHidable(true)
			.setHidden(true)
			.setId("multiplicityColumn");

		codeFilter = new TextField();
		// Each change installs a filter that captures the current text. Empty text keeps every
		// row; otherwise the filter keeps codes containing the text as a case-sensitive substring,
		// so "12" matches "A123".
		codeFilter.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
			if (campaignCatalogsDataProvider != null) {
				campaignCatalogsDataProvider.setFilter((ValueProvider & Serializable) item -> ((CatalogItem)item).getCode(),
					(SerializablePredicate & Serializable) code ->
							(StringUtils.isEmpty((CharSequence) event.getValue()) || ((String)code).contains((CharSequence) event.getValue()))
				);
			}

		});

		codeFilter.setWidth("90%");
		codeFilter.setHeight("70%");
		codeFilter.setPlaceholder("Фильтр...");

		// Places the filter field in a new header row under the code column, which is why that
		// column was given the id "codeColumn".
		catalogItemGrid.appendHeaderRow().getCell("codeColumn").setComponent(codeFilter);
	}

	/**
	 * Builds a new format on every call, always with exactly two decimals and a dot as the
	 * separator, whatever the server locale. For example, 3 becomes "3.00" and 12.5 becomes
	 * "12.50".
	 */
	private static DecimalFormat getDecimalFormat() {
		DecimalFormat decimalFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setMinimumFractionDigits(2);

		return decimalFormat;
	}

	/**
	 * Optional. If it is never called, renderCatalogs works only for campaigns that have a
	 * composite parent id.
	 */
	@Override
	public void setCampaignApi(ICampaignMongoBaseApi campaignApi) {
		this.campaignApi = campaignApi;
	}

	/**
	 * Метод instanceOf
	 *        Параметры:
	 *        1-й: проверяемый объект
	 *        2-й: класс, принадлежность к которому проверяется
	 */
	@SuppressWarnings("rawtypes")
	private static class InstanceOfMethod implements TemplateMethodModelEx {
		/**
		 * Template helper that takes exactly two arguments, the object and a Class that was put in
		 * the context. Any other count, or a second argument that is not a Class, raises a
		 * template error.
		 */
		public Object exec(List list) throws TemplateModelException {
			if (list.size() != 2) {
				throw new TemplateModelException("Wrong arguments for method 'instanceOf'. " +
						"Method has two required parameters: object and class");
			}

			Object object = ((WrapperTemplateModel) list.get(0)).getWrappedObject();
			Object secondArg = ((WrapperTemplateModel) list.get(1)).getWrappedObject();

			if (!(secondArg instanceof Class)) {
				throw new TemplateModelException("Wrong type of the second parameter. " +
						"It should be Class. Found: " + secondArg.getClass());
			}

			Class cls = (Class) secondArg;

			// isAssignableFrom means subclasses also match, so a subtype of CouponCampaign passes
			// instanceOf(x, CouponCampaign).
			return cls.isAssignableFrom(object.getClass());
		}
	}

	/**
	 * Возвращает дату на русском языке
	 */
	public static class RusDate {
		/**
		 * The template calls this as rusDate.exec(date). The formatting itself is left entirely to
		 * DateLocalizator.
		 */
		public String exec(Date arg) {
			return DateLocalizator.getRusDate(arg);
		}
	}
}

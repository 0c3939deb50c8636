/*
 * Creates many coupons on the coupon server in batches from a session-scoped form. The template
 * wiring fills the UiField components, and claraReadyPhase builds the binder and the button
 * listeners; open must run after it, because open calls setBean on that binder. Pressing OK checks
 * server access, coupon mode, a non-empty coupon list and the binder rules, then hands a
 * GenerateCouponsOperation to the long request service. The operation posts each batch with the
 * shared prefix and dates and checks the pause and stop flags before each batch. It then shows a
 * per-coupon status window whose callbacks either report acceptance or drop successful coupons
 * from the list.
 */
package su.obvaza.viewstate.impl.coupon.serverview;

import com.google.common.collect.Lists;
import com.vaadin.data.Binder;
import com.vaadin.data.BinderValidationStatus;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.ValueContext;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.validator.AbstractValidator;
import com.vaadin.data.validator.RegexpValidator;
import com.vaadin.server.Setter;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.DateField;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.apache.commons.lang3.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICouponDataApi;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.domain.coupons.CouponInfo;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.impl.EndDateRangeListener;
import su.obvaza.viewstate.impl.GenerateAndPasteCouponFormController;
import su.obvaza.viewstate.impl.StartDateRangeListener;
import su.obvaza.viewstate.impl.cards.StyleHandler;
import su.obvaza.viewstate.impl.coupon.CouponService;
import su.obvaza.viewstate.impl.group.result.AbstractShowAssetsResults;
import su.obvaza.viewstate.impl.group.result.MultiCouponShowAssetsResults;
import su.obvaza.viewstate.impl.longresuest.ExecutionLongRunnable;
import su.obvaza.viewstate.impl.longresuest.LongOperation;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;
import su.obvaza.viewstate.impl.validator.v8.WhiteSpaceValidator;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "multi-coupon-creator-form.xml", attributeParsers = AwesomeIconAttributeParser.class)
public class MultiCouponCreatorController implements ClaraWireCallback {
    /**
     * Longest time, in seconds, that a paused generation may stay paused before processBatch turns
     * the pause into a stop; the property default is 500.
     */
    @Value("${time.waiting.pause.long.operation.sec:500}")
    private Integer waitTime;

    /**
     * Batch size for Lists.partition; with the default of 200, a list of 450 coupons is posted as
     * batches of 200, 200 and 50.
     */
    @Value("${multi.coupon.create.batch:200}")
    private Integer couponCreateBatch;

    private static final Logger log = LoggerFactory.getLogger(MultiCouponCreatorController.class);
    private static final String SUCCESS_MESSAGE = "Успешно";

    /**
     * Set by open and called on cancel, and when the results window exits; it can be null, which
     * each caller checks.
     */
    private CloseEventHandler closeEventHandler;
    /**
     * Replaced on every open; the binder writes the prefix and dates into it, and addCouponsBatch
     * reads them at the moment each batch is posted.
     */
    private CouponGenEntity couponGenEntity;
    /**
     * Created in claraReadyPhase and null until then, so open must not be called earlier.
     */
    private Binder<CouponGenEntity> couponGenEntityBinder;
    @UiField
    private VerticalLayout multiCouponCreatorRoot;
    @UiField
    private Button cancelBtn;
    @UiField
    private Button okBtn;
    @UiField
    private Panel generateCouponPanel;
    @UiField
    private Button generatePrefixCoupon;
    @UiField
    private TextField maskCoupon;
    @UiField
    private DateField beginDate;
    @UiField
    private DateField endDate;

    private final StyleHandler styleHandler;
    private final GenerateAndPasteCouponFormController generateAndPasteCouponFormController;
    private final MultiCouponShowAssetsResults showAssetsResults;
    private final ICouponDataApi couponDataApi;
    private final CouponService couponService;
    private final LongRequestService longRequestService;

    @Autowired
    public MultiCouponCreatorController(StyleHandler styleHandler,
                                        GenerateAndPasteCouponFormController generateAndPasteCouponForm,
                                        MultiCouponShowAssetsResults showAssetsResults, ICouponDataApi couponDataApi, CouponService couponService, LongRequestService longRequestService) {
        this.styleHandler = styleHandler;
        this.generateAndPasteCouponFormController = generateAndPasteCouponForm;
        this.longRequestService = longRequestService;
        this.showAssetsResults = showAssetsResults;
        this.couponDataApi = couponDataApi;
        this.couponService = couponService;
    }

    /**
     * Starts a fresh session of the form: a new entity, captions for the shared generate-and-paste
     * form, and that form placed in this panel.
     */
    public void open(CloseEventHandler closeEventHandler) {
        this.closeEventHandler = closeEventHandler;
        this.couponGenEntity = new CouponGenEntity();
        this.generateAndPasteCouponFormController.restoreFields(new GenerateAndPasteCouponFormController.GenerateAndPasteCouponCallback() {
            @Override
            public String getCaptionGroupCodesPanel() {
                return "Генерация номеров купонов для добавления";
            }

            @Override
            public String getCouponPanel() {
                return "Список купонов для добавления";
            }
        });
        // This controller has no coupon list of its own; it uses the container of the
        // generate-and-paste form shown here.
        this.generateCouponPanel.setContent(generateAndPasteCouponFormController.getGroupTableRoot());
        // setBean copies the new entity's null values into the fields, so the mask and both dates
        // start empty each time.
        this.couponGenEntityBinder.setBean(couponGenEntity);
    }

    @Override
    public void claraReadyPhase() {
        // Fills the mask with a random 12-digit numeric string, which passes all three mask
        // validators below.
        generatePrefixCoupon.addClickListener((Button.ClickListener & Serializable) event -> {
            String value = RandomStringUtils.randomNumeric(12);
            maskCoupon.setValue(value);
        });

        beginDate.setShowISOWeekNumbers(true);
        endDate.setShowISOWeekNumbers(true);
        beginDate.setParseErrorMessage("Неверный формат даты. Формат даты: ДД.ММ.ГГ");
        beginDate.setDateFormat("dd.MM.yy");
        // The range listeners receive both fields so that each can react to changes in the other
        // date.
        beginDate.addValueChangeListener(new StartDateRangeListener(beginDate, endDate));
        endDate.setParseErrorMessage("Неверный формат даты. Формат даты: ДД.ММ.ГГ");
        endDate.setDateFormat("dd.MM.yy");
        endDate.addValueChangeListener(new EndDateRangeListener(beginDate, endDate));

        couponGenEntityBinder = new Binder<>();
        // Validators run in order on the mask. A null value becomes "", so an empty field already
        // fails the first rule, which needs 1 to 100 characters other than line breaks. Whitespace
        // checks come next, then forbidden characters.
        couponGenEntityBinder.forField(maskCoupon).withNullRepresentation("")
                .withValidator(new RegexpValidator("Допускаются любые 100 символов",
                        "^.{1,100}$"))
                .withValidator(new WhiteSpaceValidator("Поле маска купона заполнено некорректно."))
                .withValidator(new AbstractValidator<String>("Присутствуют запрещенные символы '<', '>', '&', ''', '\"', '#' или табуляция") {
                    @Override
                    public ValidationResult apply(String coupon, ValueContext context) {
                        // Second guard for the empty value, so the pattern below is only matched
                        // against non-empty text.
                        if (StringUtils.isEmpty(coupon))
                            return ValidationResult.error("Некорректное значение. Значение пустое.");
                        try {
                            if (!Pattern.matches("^[^<>&'\"\t#]+$", coupon)) {
                                return ValidationResult.error("Присутствуют запрещенные символы '<', '>', '&', ''', '\"', '#' или табуляция");
                            }
                        } catch (PatternSyntaxException e) {
                            log.debug("{}", e);
                            return ValidationResult.error("Допущена синтаксическая ошибка в маске");
                        }
                        return ValidationResult.ok();
                    }
                }).bind((ValueProvider & Serializable) couponGenEntity -> ((CouponGenEntity) couponGenEntity).getPrefixCoupon(),
                        (Setter & Serializable) (couponGenEntity, prefixCoupon) -> ((CouponGenEntity) couponGenEntity).setPrefixCoupon((String) prefixCoupon));

        // The dates have no validators; either date may stay null, and addCouponsBatch then passes
        // null for it.
        couponGenEntityBinder.forField(beginDate)
                .bind(CouponGenEntity::getBeginDate, CouponGenEntity::setBeginDate);
        couponGenEntityBinder.forField(endDate)
                .bind(CouponGenEntity::getEndDate, CouponGenEntity::setEndDate);
        this.styleHandler.handleComponentStyleProperties(multiCouponCreatorRoot);

        // Cancel leaves the shared form first, then reports rejection if a handler was given.
        cancelBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            generateAndPasteCouponFormController.exit();
            if (closeEventHandler != null) {
                closeEventHandler.reject();
            }
        });
        okBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            generateCoupons();
        });
    }

    /**
     * The guards run in a fixed order, and each returns before any work starts: server
     * reachability, coupon mode, a non-empty list, then field validation.
     */
    private void generateCoupons() {
        if (!couponDataApi.isAccessServer()) {
            Notification.show("Нет связи с сервером купонов", Notification.Type.ERROR_MESSAGE);
            return;
        }
        // When coupon mode is off, the method returns without any notification.
        if (!couponService.isCouponMode()) {
            return;
        }
        if (generateAndPasteCouponFormController.getContainer().size() == 0) {
            Notification.show("Не указаны купоны для создания", Notification.Type.WARNING_MESSAGE);
            return;
        }
        // All binding errors are gathered and joined with newlines into one warning, so the user
        // sees every failing rule at once.
        BinderValidationStatus<CouponGenEntity> validate = couponGenEntityBinder.validate();
        if (!validate.isOk()) {
            StringBuilder errorsMessage = new StringBuilder();
            validate.getValidationErrors().forEach(validationResult -> {
                ValidationResult.SimpleValidationResult simpleValidationResult = (ValidationResult.SimpleValidationResult) validationResult;
                errorsMessage.append(simpleValidationResult.getErrorMessage()).append("\n");
            });
            Notification.show(errorsMessage.toString(), Notification.Type.WARNING_MESSAGE);
            return;
        }
        // The container's item ids are the coupon numbers that will be sent to the server.
        List<String> coupons = generateAndPasteCouponFormController.getContainer().getItemIds();
        // The total passed here equals the list size; processBatch advances the progress by each
        // batch's size, so the bar reaches this total even when batches are cancelled.
        longRequestService.run(
                UI.getCurrent(),
                "Выполнение",
                (long) coupons.size(),
                new GenerateCouponsOperation(coupons),
                true
        );
    }

    /**
     * Long-running task driven by the long request service. The pause, resume and stopRunnable
     * methods only flip the atomic flags, which processBatch reads before each batch, so a change
     * takes effect at the next batch boundary and never in the middle of one.
     */
    private class GenerateCouponsOperation implements ExecutionLongRunnable {
        private final AtomicBoolean needWait = new AtomicBoolean(false);
        private final AtomicBoolean needStop = new AtomicBoolean(false);
        private final List<String> coupons;

        private GenerateCouponsOperation(List<String> coupons) {
            this.coupons = coupons;
        }

        @Override
        public void execute(UI ui, LongOperation longOperation) {
            // Batches run one after another in list order, and their CouponInfo lists are merged
            // into a number-to-status map. If a number appears twice in the results,
            // Collectors.toMap throws IllegalStateException and no window is shown.
            Map<String, String> generatedResults = Lists
                    .partition(coupons, couponCreateBatch)
                    .stream()
                    .map(batch -> processBatch(ui, longOperation, batch))
                    .flatMap(Collection::stream)
                    .collect(Collectors.toMap(CouponInfo::getNumber, CouponInfo::getStatus));
            // The results window receives the full map and this UI; its two callbacks decide what
            // happens to the form afterwards.
            showAssetsResults.showWindow(
                    generatedResults,
                    ui,
                    new AbstractShowAssetsResults.CloseWindowEventHandler() {
                        @Override
                        public void exit() {
                            if (closeEventHandler != null) {
                                closeEventHandler.accept();
                            }
                        }

                        @Override
                        public void clearAndClose() {
                            // Only coupons whose status equals SUCCESS_MESSAGE and that are still
                            // in the container are removed, so failed and cancelled numbers stay
                            // in the list to be sent again; the footer is then refreshed.
                            for (Map.Entry<String, String> generatedItem : generatedResults.entrySet()) {
                                if (generatedItem.getValue().equals(SUCCESS_MESSAGE) &&
                                        generateAndPasteCouponFormController.getContainer().containsId(generatedItem.getKey())) {
                                    generateAndPasteCouponFormController.getContainer().removeItem(generatedItem.getKey());
                                }
                            }
                            generateAndPasteCouponFormController.updateFooterTable();
                        }
                    }
            );
        }

        private List<CouponInfo> processBatch(UI ui,
                                              LongOperation longOperation,
                                              List<String> batch) {
            // Makes the UI's session current on the thread running the batch before any
            // session-dependent call.
            VaadinSession.setCurrent(ui.getSession());
            // While paused, wait for resume or stop; stop once the pause lasts longer than waitTime seconds
            if (needWait.get()) {
                // The loop re-checks the flags without sleeping until resume, stop, or the timeout
                // sets needStop.
                long startTime = System.nanoTime();
                while (needWait.get() && !needStop.get()) {
                    if (isTimeExpired(startTime)) {
                        log.warn("User timed out has expired. Generate coupons stop.");
                        needStop.set(true);
                    }
                }
            }
            // Progress advances before the stop check, so cancelled batches still count toward the
            // total.
            longOperation.updateProgressBar(batch.size());
            // After a stop, each remaining batch is reported as cancelled without contacting the
            // server.
            if (needStop.get()) {
                return batch.stream()
                        .map(MultiCouponCreatorController::setStatusCancelled)
                        .collect(Collectors.toList());
            }

            return addCouponsBatch(batch);
        }

        @Override
        public void stopRunnable() {
            log.debug("GenerateCouponsOperation stop");
            needStop.set(true);
        }

        @Override
        public void pause() {
            needWait.set(true);
        }

        @Override
        public void resume() {
            needWait.set(false);
        }

        /**
         * Elapsed nanoseconds are truncated to whole seconds before comparing with waitTime. With
         * waitTime 500, a pause of 500.9 s counts as 500 and has not expired; at 501 s it has.
         */
        private boolean isTimeExpired(long startTime) {
            return TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - startTime) > waitTime;
        }

        /**
         * Posts one batch with the prefix and dates as they are when the batch runs, and returns
         * the server's per-coupon results.
         */
        private List<CouponInfo> addCouponsBatch(List<String> batch) {
            return couponDataApi.postCouponsBatch(
                    batch,
                    couponGenEntity.getPrefixCoupon(),
                    couponGenEntity.getBeginDate() != null ? couponGenEntity.getBeginDate() : null,
                    couponGenEntity.getEndDate() != null ? couponGenEntity.getEndDate() : null
            );
        }
    }

    /**
     * Builds a result that holds only the number and a cancellation status, with the same shape as
     * a server result, so it merges into the same map.
     */
    private static CouponInfo setStatusCancelled(String number) {
        CouponInfo couponInfo = new CouponInfo();
        couponInfo.setNumber(number);
        couponInfo.setStatus("Не выполнено - операция отменена");
        return couponInfo;
    }

    public VerticalLayout getMultiCouponCreatorRoot() {
        return multiCouponCreatorRoot;
    }

    /**
     * Results of the form: accept is called when the results window exits, and reject when the
     * user cancels. It extends Serializable so that it can be stored in this session-scoped
     * controller.
     */
    public interface CloseEventHandler extends Serializable {
        void accept();

        void reject();
    }
}

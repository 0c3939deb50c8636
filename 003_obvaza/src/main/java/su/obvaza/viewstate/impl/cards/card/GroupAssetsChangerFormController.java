package su.obvaza.viewstate.impl.cards.card;

import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.converter.StringToIntegerConverter;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.data.validator.IntegerRangeValidator;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.event.Action;
import com.vaadin.event.FieldEvents;
import com.vaadin.event.ShortcutAction;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.SerializableFunction;
import com.vaadin.server.SerializablePredicate;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.components.grid.Editor;
import com.vaadin.ui.components.grid.SingleSelectionModel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.internal.util.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.gwt.components.tableextensions.TextFieldExtension;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.impl.ExcelUtils;
import su.obvaza.viewstate.impl.converter.StringToBigDecimalConverterExtended;
import su.obvaza.viewstate.impl.validator.v8.BigDecimalRangeValidatorExtended;
import su.obvaza.viewstate.impl.validator.v8.ValidationUtil;

/**
 * Компонент для ввода списка номеров счетов на пополнение/списание с помощью ручного ввода или генерации диапазона счетов.
 * Предусмотрен импорт номеров и сумм из буфера обмена.
 * Графический интерфейс и настройки валидации описаны в шаблоне <code>group-assets-changer-form.xml</code>.
 */
@ClaraWired(templates = "group-assets-changer-form.xml")
@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class GroupAssetsChangerFormController implements ClaraWireCallback {

	private final static Logger log = LoggerFactory.getLogger(GroupAssetsChangerFormController.class);

	/**
	 * Объект класса {@link ListDataProvider}, поставщик данных
	 */
	private ListDataProvider<VOGroupAssets> provider;

	/**
	 * Набор данных
	 */
	private Set<VOGroupAssets> assetsContainer;

	/**
	 * Ограничитель допустимых значений суммы баллов
	 */
	private BigDecimalRangeValidatorExtended rangeValidatorExtended;

	/**
	 * Подготовленные {@link Binder} классы для привязки полей к бинам
	 */
	private Binder<GenerationNumberOptions> generationPropertiesBinder;
	private Binder<VOGroupAssets> numberBinder;
	private Binder<VOGroupAssets> balanceBinder;

	/**
	 * Колонка суммы баллов в таблице
	 */
	private Grid.Column<VOGroupAssets, BigDecimal> balanceColumn;

	/**
	 * Бин для полей ввода номера и баланса
	 */
	private VOGroupAssets voGroupAssets;

	/**
	 * Сущность, на основе которой формируется вариация номера карты при ее генерации
	 */
	private GenerationNumberOptions generationOptions;

	/**
	 * Объект для взаимодействия компонента GroupAssetChanger с компонентом, содержащим сумму для операции
	 */
	private SomeFieldOptionsCallback someFieldOptionsCallback;

	/**
	 * Максимальное допустимое значение суммы баллов
	 */
	private static final String MAX_VALUE = "21474836.47";

	private static final String USE_GENERATION = "Генерация номеров";
	private static final String HIDE_GENERATION = "Скрыть генерацию";

	private static final String NUMBER_FORMAT_ERR_MSG = "Conversion to BigDecimal was failed";

	/**
	 * Максимальное количество номеров карт, загружаемых одновременно
	 */
	@Value("${su.obvaza.loyalty.assets.group-operations.max-count:10000}")
	private Integer maxCount;

	//<editor-fold desc="UI FIELDS">
	@UiField
	private TextField prefix;

	@UiField
	private TextField suffix;

	@UiField
	private TextField startRange;

	@UiField
	private TextField endRange;

	@UiField
	private TextField countNumber;

	@UiField
	private TextField step;


	@UiField
	private Panel cardsPanel;

	@UiField
	private Panel groupCodesPanel;

	@UiField
	private VerticalLayout groupGridRoot;

	@UiField
	private HorizontalLayout balanceLayout;

	@UiField
	private Panel balancePanel;

	@UiField
	private Panel numberPanel;

	@UiField
	private TextField numberField;

	@UiField
	private TextField balanceField;

	@UiField
	private Button addNumber;

	@UiField
	private Button generateNumbers;

	@UiField
	private Grid<VOGroupAssets> groupAssetsGrid;

	@UiField
	private Label gridFooterLabel;

	@UiField
	private CheckBox showOnlyErrors;

	@UiField
	private CheckBox showBalanceCheckBox;

	@UiField
	private Button generateNumbersBtn;

	@UiField
	private Button gridClearButton;

	//</editor-fold>

	@Override
	public void claraReadyPhase() {
		// Balances must lie between 0.01 and 21474836.47. setBinderWithZero can lower the minimum
		// to zero.
		rangeValidatorExtended = new BigDecimalRangeValidatorExtended(new BigDecimal("0.01"), new BigDecimal(MAX_VALUE));

		// This is an insertion-ordered set shared with the data provider. Every change to it needs
		// refreshAll() before the grid shows it.
		assetsContainer = Collections.synchronizedSet(new LinkedHashSet<>());
		generationPropertiesBinder = new Binder<>(GenerationNumberOptions.class);
		numberBinder = new Binder<>(VOGroupAssets.class);
		balanceBinder = new Binder<>(VOGroupAssets.class);

		voGroupAssets = new VOGroupAssets();

		// The emptiness check runs before conversion, so a blank field gets its own message
		// instead of a conversion error.
		balanceBinder.forField(balanceField)
				.withNullRepresentation("")
				.withValidator((Serializable & SerializablePredicate<String>) val -> !val.trim().isEmpty(), "Значение не может быть пустым")
				.withConverter(new StringToBigDecimalConverterExtended())
				.withValidator(rangeValidatorExtended)
				.bind("balance");

		balanceField.addValueChangeListener((Serializable & HasValue.ValueChangeListener<String>) event -> ValidationUtil.replaceCommaToDot(balanceField, event.getValue()));

		//при корректном значении подставляем значение из бина, иначе приводим введённое значение к обычной записи числа
		balanceField.addBlurListener((Serializable & FieldEvents.BlurListener) event -> {
			// When the field is valid, the blur handler rewrites the entered text as the bound
			// value in plain notation, for example "1E+2" becomes "100". When the value is invalid
			// but numeric, it is still shown in plain notation. Non-numeric text is left as typed.
			if (balanceField.getComponentError() == null) {
				if (balanceBinder.isValid()) {
					BigDecimal bigDecimal = balanceBinder.getBean().getBalance();
					balanceField.setValue(bigDecimal != null ? bigDecimal.toPlainString() : "");
				} else {
					try {
						if (balanceField.getValue() != null && !balanceField.getValue().isEmpty()) {
							balanceField.setValue(new BigDecimal(balanceField.getValue()).toPlainString());
						}
					} catch (NumberFormatException e) {
						// Non-numeric input stays in the field so the user can correct it. The
						// failure is only logged.
						log.debug(NUMBER_FORMAT_ERR_MSG, e);
					}
				}
			}
		});

		numberBinder.forField(numberField)
				.withNullRepresentation("")
				.withValidator((Serializable & SerializablePredicate<String>) val -> !val.trim().isEmpty(), "Значение не может быть пустым")
				.withValidator(new StringLengthValidator(ValidationUtil.getLengthErrorMessage("Превышено количество символов в строке", 1, 200), 1, 200))
				.bind("number");

		generationPropertiesBinder.forField(prefix)
				.withNullRepresentation("")
				.withConverter((Serializable & SerializableFunction<String, String>) val -> val != null ? val : "", (Serializable & SerializableFunction<String, String>) val -> val != null ? val : "")
				.bind("prefix");
		generationPropertiesBinder.forField(suffix)
				.withNullRepresentation("")
				.withConverter((Serializable & SerializableFunction<String, String>) val -> val != null ? val : "", (Serializable & SerializableFunction<String, String>) val -> val != null ? val : "")
				.bind("suffix");


		bindField(startRange, "startRange");
		bindField(endRange, "endRange");
		bindField(step, "step");

		generationPropertiesBinder.forField(countNumber)
				.withNullRepresentation("")
				.withValidator((Serializable & SerializablePredicate<String>) val -> !val.trim().isEmpty(), "Значение не может быть пустым")
				.withConverter(new StringToIntegerConverter("Значение должно быть целочисленным"))
				.withValidator(new IntegerRangeValidator(ValidationUtil.getLengthErrorMessage("Значение должно быть целочисленным", 1, 150), 1, 150))
				.bind("countNumber");

		provider = new ListDataProvider<>(assetsContainer);

		//Выбор одной строки в таблице
		groupAssetsGrid.setSelectionMode(Grid.SelectionMode.SINGLE);
		((SingleSelectionModel) groupAssetsGrid.getSelectionModel()).setDeselectAllowed(false);

		groupAssetsGrid.setDataProvider(provider);
		groupAssetsGrid.addColumn(VOGroupAssets::getNumber).setCaption("Номер").setExpandRatio(6).setHidable(false);

		//редактируемая колонка суммы баллов, видна при включённом отображении баланса
		//Валидация строкового представления перед конвертацией
		Editor<VOGroupAssets> editor = groupAssetsGrid.getEditor();
		editor.setEnabled(true);

		Binder<VOGroupAssets> binder = editor.getBinder();
		TextField field = new TextField();
		// A comma is replaced with a dot so that the decimal converter accepts input written with
		// a comma.
		field.addValueChangeListener((Serializable & HasValue.ValueChangeListener<String>) event -> ValidationUtil.replaceCommaToDot(field, event.getValue()));
		balanceColumn = groupAssetsGrid.addColumn(VOGroupAssets::getBalance).setEditorBinding(
				binder.forField(field)
						.withNullRepresentation("")
						.withValidator((Serializable & SerializablePredicate<String>) val -> !val.trim().isEmpty(), "Значение не может быть пустым")
						.withConverter(new StringToBigDecimalConverterExtended())
						.withValidator(rangeValidatorExtended)
						.bind(VOGroupAssets::getBalance, VOGroupAssets::setBalance)
		).setExpandRatio(3).setCaption("Сумма баллов");

		groupAssetsGrid.addComponentColumn((Serializable & ValueProvider<VOGroupAssets, HorizontalLayout>) value -> {
			//Удаление строки из списка карт
			HorizontalLayout layout = new HorizontalLayout();
			layout.setSizeFull();
			Button button = new Button("X");
			button.addClickListener((Serializable & Button.ClickListener) clickEvent -> {
				assetsContainer.remove(value);
				groupAssetsGrid.getDataProvider().refreshAll();

				updateFooter();
			});
			button.addStyleName("btn-highlight-white");
			layout.addComponent(button);
			layout.setComponentAlignment(button, Alignment.MIDDLE_RIGHT);
			return layout;
		}).setExpandRatio(1).setCaption("Удалить");

		TextFieldExtension codeTextExt = new TextFieldExtension();
		codeTextExt.extend(numberField);
		codeTextExt.addPasteHandler(new NumberAndBalanceListPasteHandler());

		// Enter pressed inside the number or balance panel acts as a click on the add button.
		Action.Handler handler = new Action.Handler() {

			// Действие по клавише Enter
			private final Action[] actions = {new ShortcutAction("Ctrl+V",
					ShortcutAction.KeyCode.ENTER, new int[0])};

			@Override
			public Action[] getActions(Object target, Object sender) {
				return actions;
			}

			@Override
			public void handleAction(Action action, Object sender, Object target) {
				addNumber.click();
			}
		};
		balancePanel.addActionHandler(handler);
		numberPanel.addActionHandler(handler);
		addNumber.setIcon(VaadinIcons.PLUS);
		addNumber.addClickListener((Serializable & Button.ClickListener) clickEvent -> {
			numberBinder.validate();
			if (showBalanceCheckBox.getValue()) {
				balanceBinder.validate();

				if (!numberBinder.isValid() || !balanceBinder.isValid()) {
					Notification.show("Заполните номер и баланс", Notification.Type.WARNING_MESSAGE);
					return;
				}
			} else {
				if (!numberBinder.isValid()) {
					Notification.show("Заполните номер", Notification.Type.WARNING_MESSAGE);
					return;
				}
			}

			// The limit is checked before the lookup, so even a balance update on an existing
			// number is refused once the table is full.
			if (assetsContainer.size() >= maxCount) {
				Notification.show("В списке уже достигнуто максимальное количество для начисления: " + maxCount, Notification.Type.WARNING_MESSAGE);
				return;
			}
			//обновляем только баланс для существующего номера,только при включенном withBalance
			Optional<VOGroupAssets> groupAssetOpt = assetsContainer.stream()
					.filter(groupAsset -> groupAsset.getNumber().equals(numberField.getValue()))
					.findFirst();
			// With balances shown, entering an existing number only updates its balance. Otherwise
			// a new row is added. The balance is null when the field is blank and the balance
			// column is hidden.
			if (showBalanceCheckBox.getValue() && groupAssetOpt.isPresent()) {
				groupAssetOpt.get().setBalance(new BigDecimal(balanceField.getValue()));
			} else {
				BigDecimal balance = null;
				if (!balanceField.getValue().trim().isEmpty())
					balance = new BigDecimal(balanceField.getValue());
				assetsContainer.add(new VOGroupAssets(numberField.getValue(), balance));
			}
			numberField.clear();
			balanceField.clear();
			ValidationUtil.clearError(numberBinder);
			ValidationUtil.clearError(balanceBinder);
			groupAssetsGrid.getDataProvider().refreshAll();

			updateFooter();
		});


		//привязываем метод генерации карт
		generateNumbers.addClickListener((Serializable & Button.ClickListener) clickEvent -> {
			//исключаем ошибку пустого поля ввода, когда его изначально не трогали
			if (numberField.getValue().trim().isEmpty()) {
				numberField.clear();
				numberField.setComponentError(null);
			}
			if (balanceField.getValue().trim().isEmpty()) {
				balanceField.clear();
				balanceField.setComponentError(null);
			}

			//валидируем все поля
			if (!generationPropertiesBinder.validate().isOk()) {
				Notification.show("Не все поля заполнены корректно", Notification.Type.WARNING_MESSAGE);
				return;
			}
			// The operation sum is required only when a callback is set and balances are shown.
			if (someFieldOptionsCallback!=null && withBalance()) {
				if (!someFieldOptionsCallback.validateAmountFld()) {
					Notification.show("Необходимо корректно заполнить поле - 'Сумма для операции'", Notification.Type.WARNING_MESSAGE);
					return;
				}
			}

			//генерируем набор номеров
			Set<VOGroupAssets> rows = generateNumberList(
					new BigDecimal(generationOptions.getStartRange()),
					new BigDecimal(generationOptions.getEndRange()),
					new BigDecimal(generationOptions.getStep()),
					generationOptions.getCountNumber(),
					generationOptions.getPrefix(),
					generationOptions.getSuffix()
			);
			// The container is a synchronized set because this parallel stream adds to it. Sorting
			// restores a defined order before limit, so the lexicographically first numbers are
			// the ones kept. Numbers of equal length with the same prefix sort the same way as
			// their numeric values.
			long count = rows.parallelStream()
					.filter(Objects::nonNull) //фильтруем содержимое перед началом преобразований, чтобы не допустить применения других фильтров к null
					.filter(groupAsset -> StringUtils.isNotEmpty((groupAsset.getNumber().trim())))
					.filter(groupAsset -> !assetsContainer.contains(groupAsset))
					.sorted(Comparator.comparing(VOGroupAssets::getNumber))
					.limit(maxCount - assetsContainer.size())
					.map(assetsContainer::add)
					.filter(BooleanUtils::isTrue)
					.count(); //отфильтровываем неуникальные и берем первые до достижения maxCount
			// A non-empty generation that inserted nothing means every number was already listed.
			// An empty generation reports zero inserted.
			if (!rows.isEmpty() && count == 0) {
				Notification.show("Все записи уже есть в списке");
			} else {
				Notification.show("Вставлено записей: " + count);
			}
			groupAssetsGrid.getDataProvider().refreshAll();

			updateFooter();
		});


		showOnlyErrors.addValueChangeListener((Serializable & HasValue.ValueChangeListener<Boolean>) event -> {
			// The error filter applies only while the checkbox is shown, which happens only with
			// the balance column on.
			if (showOnlyErrors.isVisible()) {
				//Отображение таблицы только с ошибками или без ошибок
				if (showOnlyErrors.getValue()) {
					provider.setFilter(VOGroupAssets::getBalance,
							(Serializable & SerializablePredicate<BigDecimal>) val -> val == null || rangeValidatorExtended.apply(val, null).isError());
					//отключаем элементы добавления записей
					numberField.setEnabled(false);
					balanceField.setEnabled(false);
					addNumber.setEnabled(false);
				} else {
					provider.setFilter(null);
					//включаем элементы добавления записей
					numberField.setEnabled(true);
					balanceField.setEnabled(true);
					addNumber.setEnabled(true);
				}
			}
		});

		//Очистка таблицы
		gridClearButton.addClickListener((Serializable & Button.ClickListener) clickEvent -> {
			if (assetsContainer.isEmpty()) {
				Notification.show("Список номеров для выполнения операции пуст");
				return;
			}
			//исключаем ошибку пустого поля записи,когда его изначально не трогали
			if (numberField.getValue() != null && numberField.getValue().trim().isEmpty()) {
				numberField.clear();
				numberField.setComponentError(null);
			}
			if (balanceField.getValue() != null && balanceField.getValue().trim().isEmpty()) {
				balanceField.clear();
				balanceField.setComponentError(null);
			}
			assetsContainer.clear();
			groupAssetsGrid.getDataProvider().refreshAll();
			updateFooter();
		});

		//Скрытие панели генерации
		generateNumbersBtn.addClickListener((Serializable & Button.ClickListener) clickEvent -> {
			boolean visible = !groupCodesPanel.isVisible();
			groupCodesPanel.setVisible(visible);
			if (visible) {
				generateNumbersBtn.setCaption(HIDE_GENERATION);
			} else {
				generateNumbersBtn.setCaption(USE_GENERATION);
			}
		});

		//включение отображения колонки с полями для ввода суммы + действия для отображения и сокрытия чекбокса
		showBalanceCheckBox.addValueChangeListener((Serializable & HasValue.ValueChangeListener<Boolean>) event -> {
			balanceLayout.setVisible(event.getValue());
			balanceColumn.setHidden(!event.getValue());
			// The checkbox is reset before it is hidden. Its listener acts only while it is
			// visible, and here it has to clear the filter and re-enable the input fields.
			showOnlyErrors.setValue(false); // показывать таблицу без ошибок при изменении состояния чекбокса
			showOnlyErrors.setVisible(event.getValue());
			ValidationUtil.clearErrorsFiled(numberField, balanceField);
		});


	}

	/**
	 * Биндит строковые поля параметров генерации с проверкой на неотрицательное целое число
	 *
	 * @param field текст филд для биндинга
	 * @param name  имя проперти в binder
	 */
	private void bindField(TextField field, String name) {
		generationPropertiesBinder.forField(field)
				.withNullRepresentation("")
				.withValidator((Serializable & SerializablePredicate<String>) val -> !val.isEmpty(), "Значение не может быть пустым")
				.withValidator((Serializable & SerializablePredicate<String>) val -> {
					if (val != null) {
						return val.replace("\u00A0", "")
								.replace(" ", "")
								.matches("\\d+");
					}
					return false;
				}, "Значение может состоять только из цифр")
				.withConverter(new StringToIntegerConverter("Значение может состоять только из цифр"))
				.withValidator(new IntegerRangeValidator(ValidationUtil.getLengthErrorMessage("Значение может состоять только из цифр", 0, Integer.MAX_VALUE), 0, Integer.MAX_VALUE))
				.withConverter((Serializable & SerializableFunction<Integer, String>) String::valueOf, (Serializable & SerializableFunction<String, Integer>) Integer::valueOf)
				.bind(name);
	}

	/**
	 * Устанавливает минимальное значение ограничителя в ноль
	 *
	 * @param withZero признак установки минимального значения
	 */
	public void setBinderWithZero(boolean withZero) {
		if (withZero) {
			// The same validator serves the balance field, the grid editor, the error filter and
			// the error count. Changing the minimum here changes all four at once.
			rangeValidatorExtended.setMinValue(BigDecimal.ZERO);
		} else
			rangeValidatorExtended.setMinValue(new BigDecimal("0.01"));
		//перерисовываем, чтобы имеющиеся программно значения стали красными, как не удовлетворяющие валидации
		groupAssetsGrid.getDataProvider().refreshAll();
		//сработает валидация
		if (!balanceField.getValue().isEmpty())
			balanceBinder.validate();
	}

	/**
	 * Считает количество записей с отсутствующей или некорректной суммой
	 *
	 * @return количество ошибок
	 */
	public int calcGridErrorBalances() {
		// A missing balance counts as an error, the same way the error-only filter treats it.
		return (int) assetsContainer.stream()
				.filter(voGroupAssets -> voGroupAssets.getBalance() == null || rangeValidatorExtended.apply(voGroupAssets.getBalance(), null).isError())
				.count();
	}

	/**
	 * Геттер для получения списка номеров и сумм для операции
	 *
	 * @return список номеров и сумм для операции
	 */
	public Set<VOGroupAssets> getContainer() {
		return assetsContainer;
	}

	/**
	 * Обновляет надпись под таблицей
	 */
	public void updateFooter() {
		int count = calcGridErrorBalances();
		if (!assetsContainer.isEmpty()) {
			// Once no error rows remain, the filter is dropped unless the error-only view is
			// switched on.
			if (showBalanceCheckBox.getValue() && count > 0) {
				gridFooterLabel.setValue("В таблице " + assetsContainer.size() + " записей, из них ошибочных: " + count);
			} else {
				gridFooterLabel.setValue("В таблице " + assetsContainer.size() + " записей");
				if (!showOnlyErrors.getValue())
					provider.setFilter(null);
			}
		} else {
			gridFooterLabel.setValue("В таблице нет записей");
			if (!showOnlyErrors.getValue())
				provider.setFilter(null);
		}
	}

	/**
	 * Сбрасывает и очищает все поля ввода
	 */
	public void restoreFields() {
		this.generationOptions = new GenerationNumberOptions();
		generationOptions.setPrefix("");
		generationOptions.setSuffix("");
		generationOptions.setStartRange("0");
		generationOptions.setEndRange("1");
		generationOptions.setStep("1");
		generationOptions.setCountNumber(1);

		// The bean is removed first so that the binders rebind to the fresh default objects and
		// read their values into the fields.
		generationPropertiesBinder.removeBean();
		generationPropertiesBinder.setBean(generationOptions);

		this.voGroupAssets = new VOGroupAssets();

		balanceBinder.removeBean();
		balanceBinder.setBean(voGroupAssets);

		numberBinder.removeBean();
		numberBinder.setBean(voGroupAssets);

		generateNumbersBtn.setCaption(USE_GENERATION);
		groupCodesPanel.setVisible(false);
		// setValue(false) fires the listener only when the value actually changes, so the
		// dependent parts are hidden explicitly in the next lines.
		showBalanceCheckBox.setValue(false);
		showOnlyErrors.setVisible(false);
		balanceLayout.setVisible(false);
		balanceColumn.setHidden(true);
		assetsContainer.clear();
		groupAssetsGrid.getDataProvider().refreshAll();

		//снятие ошибок валидации
		ValidationUtil.clearError(generationPropertiesBinder);
		numberField.clear();
		balanceField.clear();
		ValidationUtil.clearError(numberBinder);
		ValidationUtil.clearError(balanceBinder);

		updateFooter();
		cardsPanel.setCaption("Список номеров для выполнения операции");
		groupCodesPanel.setCaption("Генерация номеров для выполнения операции");
	}

	/**
	 * Снимает ошибки с пустых полей ручного ввода номера и баланса
	 */
	public void clearNumberBalanceErrors() {
		if (numberField.getValue().trim().isEmpty()) {
			numberField.clear();
			ValidationUtil.clearError(numberBinder);
		}
		if (balanceField.getValue().trim().isEmpty()) {
			balanceField.clear();
			ValidationUtil.clearError(balanceBinder);
		}
	}

	/**
	 * Возвращает состояние чекбокса отображения баланса
	 *
	 * @return true, если чекбокс отображения баланса отмечен
	 */
	public boolean withBalance() {
		return showBalanceCheckBox.getValue();
	}

	/**
	 * Генерирует набор вариаций номера карты в диапазоне
	 * учитывает максимальное количество загружаемых строк
	 * если включено отображение баланса, учитывается сумма для операции
	 *
	 * @param rangeStart   начало диапазона включительно
	 * @param rangeEnd     конец диапазона включительно
	 * @param generateStep шаг перебора значений в диапазоне
	 * @param length       длина номера с добавлением нулей в начале
	 * @return список сгенерированных номеров карт
	 */
	private Set<VOGroupAssets> generateNumberList(BigDecimal rangeStart, BigDecimal rangeEnd, BigDecimal generateStep, int length, String prefix, String suffix) {
		Set<VOGroupAssets> resultSet = new LinkedHashSet<>();

		// A zero or negative step would never move current past rangeEnd, so such input produces
		// an empty set instead of looping.
		if (length < 1 || generateStep.signum() <= 0) {
			return resultSet;
		} else {
			String bodyNumber = StringHelper.repeat("0", length);
			BigDecimal balance = null;

			//если баланс включен, добавляем сумму для начисления
			if (someFieldOptionsCallback!=null && withBalance()) {
				try {
					// Every generated row gets the same amount from the operation-sum field. If
					// that text does not parse, the rows are added with a null balance and are
					// then counted as errors.
					balance = new BigDecimal(someFieldOptionsCallback.getAmountVal());
				} catch (NumberFormatException e) {
					log.warn("", e);
				}
			}

			//с учетом количества нулей для заполнения, лимита загружаемых строк и границ диапазона
			for (BigDecimal current = rangeStart; current.compareTo(rangeEnd) <= 0 && resultSet.size() <= maxCount; current = current.add(generateStep)) {
				String str = current.toString();
				StringBuilder result = new StringBuilder();
				result.append(prefix.trim());
				if (str.length() < length) {
					result.append(bodyNumber, 0, length - str.length()).append(str);
				} else {
					// When the number is longer than the requested length, only its last digits
					// are kept. For example, with length 3, the value 1234 gives "234". When it is
					// shorter, it is left-padded with zeros: length 5 and 42 give "00042".
					result.append(str.substring(str.length() - length));
				}
				result.append(suffix.trim());
				// Once truncation wraps around, every further value repeats one already produced.
				// For example, with length 2, range 0..150 and step 1, the value 100 yields "00"
				// again, so generation stops at 99.
				if (!resultSet.add(new VOGroupAssets(result.toString(), balance))) {
					break; // дальше номера по последним цифрам повторяются по кругу
				}
			}


			return resultSet;
		}

	}

	public void setSomeFieldOptionsCallback(SomeFieldOptionsCallback someFieldOptionsCallback) {
		this.someFieldOptionsCallback = someFieldOptionsCallback;
	}

	public VerticalLayout getGroupGridRoot() {
		return groupGridRoot;
	}

	public CheckBox getShowOnlyErrors() {
		return showOnlyErrors;
	}

	public CheckBox getShowBalanceCheckBox() {
		return showBalanceCheckBox;
	}

	/**
	 * Сущность, описывающая формат генерации номеров карт
	 */
	public static class GenerationNumberOptions {
		/**
		 * Префикс для генерации номеров карт
		 */
		private String prefix;

		/**
		 * Суффикс для генерации номеров карт
		 */
		private String suffix;

		/**
		 * Значение начала диапазона для генерации номеров карт
		 */
		private String startRange;

		/**
		 * Значение конца диапазона для генерации номеров карт
		 */
		private String endRange;

		/**
		 * Значение шага до следующего сгенерированного значения
		 */
		private String step;

		/**
		 * Длина числовой части генерируемого номера карты
		 */
		private Integer countNumber;

		public String getPrefix() {
			return prefix;
		}

		public String getSuffix() {
			return suffix;
		}

		public String getStartRange() {
			return startRange;
		}

		public String getEndRange() {
			return endRange;
		}

		public String getStep() {
			return step;
		}

		public Integer getCountNumber() {
			return countNumber;
		}

		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}

		public void setSuffix(String suffix) {
			this.suffix = suffix;
		}

		public void setStartRange(String startRange) {
			this.startRange = startRange;
		}

		public void setEndRange(String endRange) {
			this.endRange = endRange;
		}

		public void setStep(String step) {
			this.step = step;
		}

		public void setCountNumber(Integer countNumber) {
			this.countNumber = countNumber;
		}

	}

	/**
	 * Обработчик вставки из буфера обмена для введения номеров и сумм списка
	 */
	private class NumberAndBalanceListPasteHandler implements TextFieldExtension.PasteHandler {
		@Override
		public void handle(String value) {
			if (assetsContainer.size() >= maxCount) {
				Notification.show("В списке уже достигнуто максимальное кол-во записей для добавления: " + maxCount, Notification.Type.WARNING_MESSAGE);
				return;
			}
			// Pasting is ignored while the table shows only error rows, just as manual adding is
			// disabled in that mode.
			if (value == null || value.isEmpty() || showOnlyErrors.getValue()){
				return;
			}

			List<VOGroupAssets> rows;
			try {
				rows = ExcelUtils.handlePasteCardAndBalanceItems(value);
			} catch (Exception e) {
				log.warn("Parse assets from buffer was failed", e);
				Notification.show("Ошибка вставки из буфера обмена", Notification.Type.WARNING_MESSAGE);
				return;
			}

			if (CollectionUtils.isEmpty(rows)) {
				return;
			}

			if (rows.size() == 1) {
				//если введена одна строка, переносим ее в соответствующие поля
				numberField.setValue(numberField.getValue() + rows.get(0).getNumber());
				if (rows.get(0).getBalance() != null) {
					balanceField.setValue(rows.get(0).getBalance().toString());
				}
				return;
			}

			//иначе парсим multiple
			long count = rows.parallelStream()
					//проверим общий лимит и перезапишем таблицу
					.limit(maxCount - assetsContainer.size())
					.map(item -> {
						assetsContainer.remove(item);
						return assetsContainer.add(item);
					})
					.filter(BooleanUtils::isTrue)
					.count();

			if (assetsContainer.size() >= maxCount) {
				Notification.show("В списке уже достигнуто максимальное кол-во записей для добавления: " + maxCount, Notification.Type.WARNING_MESSAGE);
			} else {
				Notification.show("Вставлено записей: " + count);
			}
			groupAssetsGrid.getDataProvider().refreshAll();
			updateFooter();
		}
	}


	/**
	 * Интерфейс для взаимодействия компонента GroupAssetChanger с {@link GroupAssetsChangerFormController}
	 */
	public interface SomeFieldOptionsCallback {
		/**
		 * Получение значения суммы операции
		 */
		String getAmountVal();

		/**
		 * Валидация заполнения суммы операции
		 */
		boolean validateAmountFld();

	}

}

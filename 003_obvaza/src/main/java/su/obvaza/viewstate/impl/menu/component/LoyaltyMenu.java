/*
 * Lays out a grid of fixed-size square buttons, one per rights section, and re-arranges it to fit
 * the browser width. Buttons are created from menu items and kept in menuButtons rather than
 * placed directly. They only reach the screen when refreshMenu sorts them by their MenuOrder
 * position and packs the visible ones into horizontal rows. refreshMenu runs after activate, which
 * enables each button whose section the caller grants, and again on every browser resize; clicking
 * a button opens its item's location through the WebViewOpener.
 */
package su.obvaza.viewstate.impl.menu.component;

import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.NativeButton;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.models.RightsSection;
import su.obvaza.viewstate.impl.menu.Item;
import su.obvaza.viewstate.impl.menu.MenuOrder;
import su.obvaza.viewstate.impl.menu.WebViewOpener;

public class LoyaltyMenu extends VerticalLayout {

	private static final Logger log = LoggerFactory.getLogger(LoyaltyMenu.class);

	/**
	 * Column count used when the browser is at least 1000 pixels wide; narrower windows lower it
	 * in refreshMenu.
	 */
	private static final int MAX_ITEMS = 5;
	/**
	 * Edge length in pixels of every button; refreshMenu adds 20 per cell for spacing when sizing
	 * the layout.
	 */
	private static final int SIZE_BTN = 170;

	/**
	 * Every button known to the menu, kept apart from the layout so refreshMenu can rebuild the
	 * rows from scratch; ids are unique within it.
	 */
	private final List<NativeButton> menuButtons = new ArrayList<>();
	private final WebViewOpener webViewOpener;

	public LoyaltyMenu(WebViewOpener webViewOpener) {
		this.webViewOpener = webViewOpener;

		// Needs a current UI, so the menu must be built while a UI is bound to the thread; the
		// Serializable cast lets the listener survive session serialization.
		UI.getCurrent().getPage()
			.addBrowserWindowResizeListener((Page.BrowserWindowResizeListener & Serializable)
			event -> refreshMenu());
	}

	/**
	 * Overridden so that buttons are registered rather than shown. Any component that is not a
	 * NativeButton fails the cast, each button gets the standard size, and a button whose id is
	 * already registered is sized but not added again. Ids must be names of RightsSection
	 * constants, since refreshMenu and activate resolve them with valueOf.
	 */
	@Override
	public void addComponent(Component c) {
		NativeButton button = (NativeButton)c;

		fillButton(button);

		if (menuButtons.stream().noneMatch(nativeButton -> nativeButton.getId().equals(button.getId()))) {
			menuButtons.add(button);
		}
	}

	/**
	 * Enables exactly the buttons whose section appears in sections, disables the rest, then
	 * rebuilds the layout; with no buttons registered it does nothing.
	 */
	public void activate(List<RightsSection> sections) {

		if (menuButtons.isEmpty()) {
			return;
		}

		menuButtons.forEach(nativeButton ->
				nativeButton.setEnabled(sections.contains(RightsSection.valueOf(nativeButton.getId()))));

		refreshMenu();
	}

	private void fillButton(NativeButton button) {
		button.setHeight(SIZE_BTN, Sizeable.Unit.PIXELS);
		button.setWidth(SIZE_BTN, Sizeable.Unit.PIXELS);
		button.setCaptionAsHtml(true);
	}

	/**
	 * The id is the item's section name, so later lookups through RightsSection.valueOf succeed;
	 * without a menu caption the button stays blank and only a warning is logged.
	 */
	public void createButton(Item item) {
		NativeButton button = new NativeButton();
		button.setId(item.getSection().name());
		button.setEnabled(item.isEnabled());
		button.setVisible(item.isVisible());

		if (item.getMenuCaption() != null) {
			button.setCaption(item.getMenuCaption().getCaption());
			button.setDescription(item.getMenuCaption().getDescription());
			button.setStyleName(item.getMenuCaption().getStyleNames());
		} else {
			log.warn("Menu caption is null for item: {}", item);
		}

		fillButton(button);
		button.addClickListener((Button.ClickListener & Serializable)event -> activateButton(item));

		addComponent(button);
	}

	/**
	 * Unless the section is NPS, every button is disabled before the location opens, so one click
	 * locks the menu until activate enables buttons again.
	 */
	private void activateButton(Item item) {

		if (!item.getSection().equals(RightsSection.NPS)) {
			menuButtons.forEach(menuButton -> menuButton.setEnabled(false));
		}

		webViewOpener.open(item.getLocation());
	}

	/**
	 * Buttons are ranked by their section's order, the visible ones are split into rows of
	 * maxItems, and the layout is sized to the resulting grid.
	 */
	private void refreshMenu() {

		// Набираем мап, чтоб потом пункты отсортировать по value
		Map<NativeButton, Integer> mapOrder = new HashMap<>();
		// некоторые элементы могут не иметь порядка - отметим их
		List<NativeButton> noOrderButton = new ArrayList<>();
		// посмотрим какой "порядок" максимальный. для тех пунктов меню которые имеют "=0"
		int maxOrder = 0;

		for (NativeButton button : menuButtons) {
			int order = MenuOrder.getOrderBySection(RightsSection.valueOf(button.getId()));
			maxOrder = Math.max(order, maxOrder);

			if (order > 0) {
				mapOrder.put(button, order);
			} else {
				noOrderButton.add(button);
			}
		}

		// те меню которые имеют "порядок=0" - расставим последними
		if (CollectionUtils.isNotEmpty(noOrderButton)) {
			for (NativeButton button : noOrderButton) {
				// Example: orders 2, 5 and 0 give maxOrder 5, so the unordered button gets 6 and
				// lands last; several unordered buttons keep their menuButtons order.
				maxOrder++;
				mapOrder.put(button, maxOrder);
			}
		}

		// Теперь список пунктов отсортированный по приоритету "порядка"
		List<NativeButton> nativeButtons = mapOrder.entrySet().stream()
			.sorted(Comparator.comparingInt(Map.Entry::getValue))
			.map(Map.Entry::getKey)
			.filter(AbstractComponent::isVisible)
			.collect(Collectors.toList());

		// далее демонстрируем те пункты меню которые нашли

		int widthBrowser = UI.getCurrent().getPage().getBrowserWindowWidth();
		// Example: a width of 850 lowers maxItems to 4, and seven visible buttons then need
		// ceil(7/4) = 2 rows.
		int maxItems = MAX_ITEMS;

		if (widthBrowser < 1000 && widthBrowser >= 800) {
			maxItems = 4;
		}

		if (widthBrowser < 800 && widthBrowser >= 600) {
			maxItems = 3;
		}

		if (widthBrowser < 600) {
			maxItems = 2;
		}

		// Clears the previous rows before the buttons are placed into fresh ones.
		removeAllComponents();

		int totalItems = nativeButtons.size();

		int rows = (int) Math.ceil((double) totalItems / maxItems);

		for (int row = 0; row < rows; row++) {
			HorizontalLayout rowLayout = new HorizontalLayout();
			rowLayout.setSpacing(true);

			int startIndex = row * maxItems;
			int endIndex = Math.min(startIndex + maxItems, totalItems);

			for (int i = startIndex; i < endIndex; i++) {
				Component item = nativeButtons.get(i);
				rowLayout.addComponent(item);
			}

			// super.addComponent puts the row into the layout directly; the overridden
			// addComponent would cast the row to NativeButton.
			super.addComponent(rowLayout);
		}

		// For the 850-pixel example this gives 2 * 190 = 380 pixels high and 4 * 190 = 760 pixels
		// wide, even when the last row is shorter.
		setHeight(rows * (SIZE_BTN + 20), Sizeable.Unit.PIXELS);
		setWidth(maxItems * (SIZE_BTN + 20), Sizeable.Unit.PIXELS);
	}

}

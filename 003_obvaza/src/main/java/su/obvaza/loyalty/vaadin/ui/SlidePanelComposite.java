package su.obvaza.loyalty.vaadin.ui;

import com.vaadin.server.Page;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.CustomLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlidePanelComposite extends CustomComponent {
	private static final Logger				log		= LoggerFactory.getLogger(SlidePanelComposite.class);

	private CustomLayout					cLayout;

	/**
	 * Карта сжимаемых панелей
	 */
	private Map<String, ComponentContext>	ctxs;

	/**
	 * Создает кьюстом лайаут с разделением на блоки для сжимаемых панелей
	 */
	public SlidePanelComposite(ComponentContext... aCtxs) {
		StringBuilder markup = new StringBuilder();
		ctxs = new HashMap<>();
		markup.append("<div class='compowide-container'>");
		for (ComponentContext s : aCtxs) {
			String lid = s.getLocation();

			StringBuilder css1 = new StringBuilder();
			css1.append("z-index: ");
			css1.append(s.getZindex());

			StringBuilder css2 = new StringBuilder();
			css2.append("width: ");
			css2.append(s.getPctSize());
			css2.append("%;");

			StringBuilder css3 = new StringBuilder();
			css3.append("width: ");
			css3.append(100.0 - s.getPctSize());
			css3.append("%;");

			if (s.isExpanded()) {
				// Если компонент раскрыт по умолчанию
				markup.append("    <div class=\"show sp-layer layer-root-" + lid + "\" style='" + css1.toString() + "'>");
				markup.append("        <div class=\"show blinder-panel blinder-" + lid + "\"></div>");
				markup.append("        <div class=\"show right-panel sidebar-container panel-" + lid + "\" location=\""
						+ lid
						+ "\" style='" + css2.toString() + "'></div>");
				markup.append("    </div>");
			}
			else {
				// Если компонент не раскрыт по умолчанию
				markup.append("    <div class=\"sp-layer layer-root-" + lid + "\" style='" + css1.toString() + "'>");
				markup.append("        <div class=\"blinder-panel blinder-" + lid + "\"></div>");
				markup.append("        <div class=\"right-panel sidebar-container panel-" + lid
						+ "\" location=\""
						+ lid + "\" style='" + css1.toString() + "'></div>");
				markup.append("    </div>");
			}
			ctxs.put(lid, s);
		}
		markup.append("</div>");
		try {
			cLayout = new CustomLayout(new ByteArrayInputStream(markup.toString().getBytes()));
		}
		catch (IOException e) {
			log.error("Failed create customLayout: {}", e);
		}
		cLayout.setSizeFull();

		setCompositionRoot(cLayout);

		for (ComponentContext s : aCtxs) {
			cLayout.addComponent(s.getComponent(), s.getLocation());
		}
	}

	public void removeComponent(String locationId) {
		ctxs.remove(locationId);
		cLayout.removeComponent(locationId);
	}

	public Component getComponent(String locationId) {
		return cLayout.getComponent(locationId);
	}

	/**
	 * Раскрывает панель
	 * 
	 * @param locationId
	 *            - идентификатор компонента
	 * @param expand
	 *            - раскрыто или свернуто
	 */
	public void setExpanded(String locationId, boolean expand) {
		setExpanded(UI.getCurrent().getPage(), locationId, expand);
	}

	/**
	 * Раскрывает панель зная страницу
	 * 
	 * @param page
	 *            - page для отработки java скриптов
	 * @param locationId
	 *            - идентификатор компонента
	 * @param expand
	 *            - раскрыто или свернуто
	 */
	private void setExpanded(Page page, String locationId, boolean expand) {
		ComponentContext ctx = ctxs.get(locationId);
		if (expand != ctx.isExpanded()) {
			expand(page, ctx, expand);
		}
		else if (!expand) {
			((Panel) ctx.getComponent()).setContent(null);
		}
	}

	private void expand(Page page, ComponentContext componentContext, boolean expand) {
		page.getJavaScript().execute("toggle_sp(" + "'" + componentContext.getLocation() + "', "
				+ "'" + expand + "'" + ");");
		componentContext.setExpanded(expand);
	}
	
	@Override
	public void attach() {
		super.attach();
		for(Map.Entry<String, ComponentContext> e: ctxs.entrySet()) {
			Page.getCurrent().getJavaScript().execute("$('.layer-root-" + e.getValue().getLocation() + "').css({'z-index': '" + e.getValue().getZindex() + "'});");
			Page.getCurrent().getJavaScript().execute("$('.panel-" + e.getValue().getLocation() + "').css({width: '" + e.getValue().getPctSize() + "%'});");
			Page.getCurrent().getJavaScript().execute("toggle_sp(" + "'" + e.getValue().getLocation() + "', "
				+ "'" + e.getValue().isExpanded() + "'" + ");");

		}
	}

	/**
	 * Контекст компонента, содержит данные о компоненте и его размещении
	 * 
	 * @see ComponentContext#getComponent()
	 * @see ComponentContext#getLocation()
	 * @see ComponentContext#getPctSize()
	 * @see ComponentContext#getZindex()
	 */
	public static class ComponentContext {
		private int			zindex;								// индекс слоя
		private float		pctSize;							// процент ширины

		private String		location;							// идентификатор компонента на странице

		private Component	component;							// компонент
		private boolean		expanded	= false;			// свернуто/развернуто

		/**
		 * Создание контекста для компонента
		 * 
		 * @param zindex
		 *            - индекс слоя
		 * @param pctSize
		 *            - процент ширины
		 * @param location
		 *            - идентификатор компонента на странице
		 * @param component
		 *            - компонент
		 * @param expand
		 *            - раскрыто или свернуто
		 */
		public ComponentContext(int zindex, float pctSize, String location, Component component, boolean expand) {
			this.zindex = zindex;
			this.pctSize = pctSize;
			this.location = location;
			this.component = component;
			this.expanded = expand;
		}

		/**
		 * @return индекс слоя
		 */
		public int getZindex() {
			return zindex;
		}

		/**
		 * @return размер в процентах
		 */
		public float getPctSize() {
			return pctSize;
		}

		/**
		 * @return идентификатор компонента на странице
		 */
		public String getLocation() {
			return location;
		}

		/**
		 * @return компонент
		 */
		public Component getComponent() {
			return component;
		}

		/**
		 * @return свернуто/развернуто
		 */
		public boolean isExpanded() {
			return expanded;
		}

		/**
		 * Устанавливает индекс слоя
		 * 
		 * @param zindex
		 *            - индекс слоя
		 */
		public void setZindex(int zindex) {
			this.zindex = zindex;
		}

		/**
		 * Устанавливает ширину в %
		 * 
		 * @param pctSize
		 *            - ширина в %
		 */
		public void setPctSize(float pctSize) {
			this.pctSize = pctSize;
		}

		/**
		 * Местоположение панели
		 * 
		 * @param location
		 *            - местоположение панели
		 */
		public void setLocation(String location) {
			this.location = location;
		}

		/**
		 * Устанавливает компонент, который будет использоватся для
		 * сворачивания/разворачивания
		 * 
		 * @param component
		 *            - компонент
		 */
		public void setComponent(Component component) {
			this.component = component;
		}

		/**
		 * Раскрыто/свернуто
		 * 
		 * @param expanded
		 *            - раскрыто/свернуто
		 */
		public void setExpanded(boolean expanded) {
			this.expanded = expanded;
		}
	}
}

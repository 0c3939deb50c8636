package su.obvaza.loyalty.vaadin.ui.components;

import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.gwt.components.tableextensions.OwnStyleExtension;

public class ExtendCssLayout extends CssLayout{
	private String cssResolvingRule = "";

	private String cssOwn = "";

	private OwnStyleExtension extension = new OwnStyleExtension();

	public ExtendCssLayout() {
		extension.extend(this);
	}

	/**
	 * Получение настраиваемых css
	 * @return Полученные стили
	 */
	public String getCssOwn() {
		return cssOwn;
	}

	/**
	 * Добавление в кастомное стилевое правило настраиваемых css
	 * @param cssOwn Полученные стили
	 */
	public void setCssOwn(String cssOwn) {
		extension.addOwnStyles(cssOwn);
		this.cssOwn = cssOwn;
	}

	@Override
	protected String getCss(Component c) {
		if (StringUtils.isEmpty(cssResolvingRule)) {
			return super.getCss(c);
		}
		String[] rules = cssResolvingRule.split("&&");
		for (String rule: rules) {
			String[] sentances = rule.split("->");
			if (c.getStyleName().contains(sentances[0].trim())) {
				return sentances[1].trim();
			}
		}
		return super.getCss(c);
	}

	public String getCssResolvingRule() {
		return cssResolvingRule;
	}

	/**
	 * Установка правила для формирования корректной css для дочерного компонента
	 * @param cssResolvingRule Строка формата "<i>nameСompon1 -> RULE1CSS && nameСompon2 -> RULE2CSS</i>"
	 */
	public void setCssResolvingRule(String cssResolvingRule) {
		this.cssResolvingRule = cssResolvingRule;
	}
}

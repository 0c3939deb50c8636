/*
 * Session-scoped form for the result message printed for the customer. When the selected fiscal
 * register settings arrive, it builds one JavaScript snippet and runs it in the current page. The
 * snippet polls for the rich-text editor iframe inside #msgText and puts the register's font CSS
 * into a style element there. It also draws a named column label and a dotted vertical guide line
 * for each edge offset.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.server.Page;

import java.util.Base64;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.models.CampaignResultMessageClient;
import su.obvaza.loyalty.api.models.FiscalRegisterSettings;
import su.obvaza.loyalty.api.models.FiscalRegisterTypeEdgeOffset;

/**
 * Форма ввод/редактирования сообщений результата покупателю
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class ResultMessageClientViewStateBuilder extends ResultMessagePillViewStateBuilder<CampaignResultMessageClient> {

    @Override
    protected void setTextStyle(FiscalRegisterSettings setting) {
        
        main.setStyleName("customer-message-result");
        
        // The script is a self-invoking function, so its variables stay out of the page's global
        // scope.
        StringBuilder sb = new StringBuilder();
              
        sb.append("(function () {\n");
        
        sb.append("  var lineDiv;\n");
        sb.append("  var lineLabel;\n");
        sb.append("  var counter = 0;\n");
        
        // The editor iframe may not exist yet when the script runs, so it is polled every 100 ms.
        // Because counter++ compares the old value, checks 0 through 100 run, which is 101
        // attempts, or about ten seconds, before polling stops.
        sb.append("  var interval = setInterval(function () {\n");
        sb.append("     if (counter++ > 100) {clearInterval(interval); return;}\n");
        sb.append("     var frame = document.querySelector('#msgText .mce-container iframe');\n");
        sb.append("     if (frame == null) return;\n");
        // The style element is found by id and created only if missing, so repeated activations
        // reuse one element instead of adding more.
        sb.append("     var fontStyles = frame.contentDocument.getElementById('tmc-font-injected-styles');\n");
        sb.append("     if (typeof fontStyles === 'undefined' || fontStyles == null) {\n");
        sb.append("         fontStyles = frame.contentDocument.createElement('style');\n");
        sb.append("         frame.contentDocument.head.appendChild(fontStyles);\n");
        sb.append("     }\n");
        // With no font styles the element is emptied, which removes fonts from an earlier
        // register. Otherwise the CSS is sent Base64-encoded and decoded by atob, so quotes or
        // line breaks in it cannot end the JavaScript string.
        if (setting.getFontStyles () == null) sb.append("     fontStyles.innerHTML = '';\n");
        else sb.append("     fontStyles.innerHTML = atob('" + Base64.getEncoder().encodeToString(setting.getFontStyles ().getBytes()) + "');\n");
        // Polling stops after the first successful injection.
        sb.append("     clearInterval(interval);\n");
        sb.append("  }, 100);\n");
        
        // The guides are added straight away to #msgText, outside the polling function. For an
        // offset of 240, both the label and the line get left: 240px.
        for (FiscalRegisterTypeEdgeOffset offset : setting.getTypeEdgeOffsets ()) {
       
            // Подпись колонки
            sb.append("  lineLabel = document.createElement('div');\n");
            // The name is escaped for ECMAScript, so quotes or backslashes in it stay inside the
            // string literal.
            sb.append("  lineLabel.innerText = '"+ StringEscapeUtils.escapeEcmaScript(offset.getName ()) + "';\n");
            sb.append("  document.getElementById('msgText').appendChild(lineLabel);\n");
            sb.append("  lineLabel.style = 'position: absolute; height: 20px; left: "+ offset.getOffset () + "px; color: black;';\n");

            // Вертикальная пунктирная линия
            sb.append("  lineDiv = document.createElement('div');\n");
            sb.append("  document.getElementById('msgText').appendChild(lineDiv);\n");
            sb.append("  lineDiv.style = 'position: absolute; height: 100%; left: "+ offset.getOffset () + "px; border-right: dotted 2px brown;';\n");
        }
        sb.append("})();\n");
        
        Page.getCurrent().getJavaScript().execute(sb.toString());
    }

    @Override
    protected CampaignResultMessageClient getInstance() {
        return new CampaignResultMessageClient();
    }

	@Override
	protected ModeForm.Entity getModeForm() {
		return ModeForm.Entity.MESSAGECLIENT;
	}
}

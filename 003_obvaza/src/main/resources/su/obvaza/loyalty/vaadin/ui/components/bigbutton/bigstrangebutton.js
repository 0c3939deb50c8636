/* Connector of BigStrangeButton: a big button with a "+" and the text of state.text;
   a click (or Enter/Space) calls the server function onClick. */
window.su_obvaza_loyalty_vaadin_ui_components_BigStrangeButton = function () {
    var self = this;
    var element = this.getElement();

    var button = document.createElement('div');
    button.className = 'bigstrangebutton';
    button.setAttribute('role', 'button');
    button.setAttribute('tabindex', '0');
    button.style.cursor = 'pointer';
    button.style.display = 'inline-flex';
    button.style.alignItems = 'center';
    button.style.padding = '6px 12px';

    var icon = document.createElement('span');
    icon.className = 'bigstrangebutton-icon';
    icon.textContent = '+';
    icon.style.fontSize = '28px';
    icon.style.lineHeight = '28px';
    icon.style.marginRight = '8px';

    var text = document.createElement('span');
    text.className = 'bigstrangebutton-text';
    text.style.fontSize = '16px';

    button.appendChild(icon);
    button.appendChild(text);
    element.appendChild(button);

    var enabled = function () {
        return element.className.split(/\s+/).indexOf('v-disabled') < 0;
    };

    button.addEventListener('click', function () {
        if (enabled()) {
            self.onClick();
        }
    });
    button.addEventListener('keydown', function (event) {
        if ((event.key === 'Enter' || event.key === ' ') && enabled()) {
            event.preventDefault();
            self.onClick();
        }
    });

    this.onStateChange = function () {
        text.textContent = this.getState().text || '';
    };
};

/* Connector of Select2JS: a multiple choice of state.options ({id, text, marked}) with the chosen ids in
   state.selectedOptionIds and the state.placeholder, drawn by Select2 (select2.full.js, i18n/ru.js, the bootstrap theme).
   When the user changes the choice the server function onChange gets (chosen ids, their texts, the height the
   component now needs: the chosen tags may take several lines). */
window.su_obvaza_loyalty_vaadin_ui_components_Select2JS = function () {
    var self = this;
    var $ = window.jQuery;
    var element = this.getElement();

    var select = document.createElement('select');
    select.multiple = true;
    select.style.width = '100%';
    element.appendChild(select);
    var $select = $(select);

    var placeholder = null;
    var updating = false;

    var container = function () {
        return $select.next('.select2-container');
    };

    var init = function (state) {
        if ($select.data('select2')) {
            $select.select2('destroy');
        }
        placeholder = state.placeholder || '';
        $select.select2({
            language: 'ru',
            theme: 'bootstrap',
            width: '100%',
            placeholder: placeholder,
            templateResult: window.obvazaTemplateEngine.option,
            templateSelection: window.obvazaTemplateEngine.option
        });
    };

    var fill = function (state) {
        var selected = {};
        (state.selectedOptionIds || []).forEach(function (id) {
            selected[id] = true;
        });
        $select.empty();
        (state.options || []).forEach(function (option) {
            var item = new Option(option.text, option.id, false, selected[option.id] === true);
            item.setAttribute('data-marked', option.marked ? 'true' : 'false');
            select.appendChild(item);
        });
    };

    $select.on('change', function () {
        if (updating) {
            return;
        }
        var ids = $select.val() || [];
        var texts = $select.find('option:selected').map(function () {
            return this.text;
        }).get();
        self.onChange(ids, texts, container().outerHeight() || element.offsetHeight);
    });

    /* the list of Select2 is put on the page body: above Vaadin's windows */
    $select.on('select2:open', function () {
        $('.select2-container--open').not(container()).css('z-index', 20000);
    });

    this.onStateChange = function () {
        var state = this.getState();
        updating = true;
        try {
            fill(state);
            if (placeholder === null || placeholder !== (state.placeholder || '')) {
                init(state);
            } else {
                $select.trigger('change.select2');
            }
        } finally {
            updating = false;
        }
    };

    this.onUnregister = function () {
        if ($select.data('select2')) {
            $select.select2('destroy');
        }
    };
};

/* Templates of the Select2JS options: {{name}} in a template is replaced by the HTML-escaped value of data[name].
   A marked option (ChosenJSState.Option.marked) is shown in bold, in the list and among the chosen ones. */
window.obvazaTemplateEngine = (function () {
    var escapes = { '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;', "'": '&#39;' };

    var escapeHtml = function (value) {
        return String(value === undefined || value === null ? '' : value).replace(/[&<>"']/g, function (c) {
            return escapes[c];
        });
    };

    var render = function (template, data) {
        return template.replace(/\{\{\s*(\w+)\s*\}\}/g, function (match, name) {
            return escapeHtml(data[name]);
        });
    };

    var templates = {
        option: '<span class="select2-option">{{text}}</span>',
        markedOption: '<span class="select2-option select2-option-marked" style="font-weight: bold">{{text}}</span>'
    };

    /* the templateResult/templateSelection function of Select2: a jQuery element for a Select2 item */
    var option = function (item) {
        if (!item.id) {
            return item.text;
        }
        var marked = item.element && item.element.getAttribute('data-marked') === 'true';
        return window.jQuery(render(marked ? templates.markedOption : templates.option, item));
    };

    return { render: render, escapeHtml: escapeHtml, option: option };
})();

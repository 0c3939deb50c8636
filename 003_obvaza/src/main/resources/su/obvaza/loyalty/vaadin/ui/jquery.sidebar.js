/* jQuery plugin of the slide panels: $(layer).sidebar(true|false) shows or hides a layer of
   SlidePanelComposite together with its blinder and its sliding panel (styles in sidebar.css). */
(function ($) {
    $.fn.sidebar = function (show) {
        return this.each(function () {
            var layer = $(this);
            layer.add(layer.children('.blinder-panel, .right-panel')).toggleClass('show', show);
        });
    };
})(jQuery);

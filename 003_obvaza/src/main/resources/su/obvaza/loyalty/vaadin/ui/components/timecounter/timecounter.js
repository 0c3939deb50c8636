/* Connector of TimeCounter: shows the time passed since the counter appeared (ЧЧ:ММ:СС), once a second,
   until the component is removed. The caption (e.g. "Время выполнения:") is shown by the layout. */
window.su_obvaza_loyalty_vaadin_ui_components_TimeCounter = function () {
    var element = this.getElement();
    var started = Date.now();

    var two = function (value) {
        return (value < 10 ? '0' : '') + value;
    };

    var show = function () {
        var seconds = Math.floor((Date.now() - started) / 1000);
        element.textContent = two(Math.floor(seconds / 3600)) + ':' + two(Math.floor(seconds / 60) % 60) + ':' + two(seconds % 60);
    };

    show();
    var timer = setInterval(show, 1000);

    this.onUnregister = function () {
        clearInterval(timer);
    };
};

/* Called by SlidePanelComposite: expands ('true') or collapses ('false') the slide panel of a location. */
function toggle_sp(location, expand) {
    $('.layer-root-' + location).sidebar(String(expand) === 'true');
}

/* Stand-in for TinyMCE's Russian language pack (not served by a reachable registry): registers the
   language, so the editor falls back to its own captions. */
tinymce.addI18n('ru', {});

/* The program's own additions to TinyMCE's Russian captions. */
tinymce.addI18n('ru', {});

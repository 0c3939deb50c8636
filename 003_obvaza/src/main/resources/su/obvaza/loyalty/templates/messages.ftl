<#-- Texts of the program, by key: singleVariableCall(key, "messages.ftl") -->
<#assign messages = {
    "vaadinMessages_SessionExpiredCaption": "Сессия истекла",
    "vaadinMessages_SessionExpiredMessage": "Обратите внимание на несохранённые данные и нажмите здесь или клавишу ESC, чтобы продолжить.",
    "vaadinMessages_AuthenticationErrorCaption": "Ошибка аутентификации",
    "vaadinMessages_AuthenticationErrorMessage": "Обратите внимание на несохранённые данные и нажмите здесь или клавишу ESC, чтобы продолжить.",
    "vaadinMessages_CommunicationErrorCaption": "Нет связи с сервером",
    "vaadinMessages_CommunicationErrorMessage": "Обратите внимание на несохранённые данные и нажмите здесь или клавишу ESC, чтобы продолжить.",
    "vaadinMessages_CookiesDisabledCaption": "Cookies отключены",
    "vaadinMessages_CookiesDisabledMessage": "Для работы программы включите cookies в браузере и нажмите здесь или клавишу ESC, чтобы продолжить.",
    "vaadinMessages_InternalErrorCaption": "Внутренняя ошибка",
    "vaadinMessages_InternalErrorMessage": "Сообщите администратору. Обратите внимание на несохранённые данные и нажмите здесь или клавишу ESC, чтобы продолжить.",
    "vaadinReconnect_DialogText": "Связь с сервером потеряна, переподключение…",
    "vaadinReconnect_DialogTextGaveUp": "Не удалось подключиться к серверу. Обновите страницу.",
    "unableToEditEmptyClientField": "Клиент не выбран: редактировать нечего.",
    "unableToEditRemoveClientField": "Клиент удалён с сервера: его нельзя редактировать.",
    "cardFormUpdateValidationService": "Не все поля заполнены верно. Проверьте выделенные поля.",
    "multiCardFormValidationService": "Не все поля заполнены верно. Проверьте выделенные поля."
}>
${messages[value]}
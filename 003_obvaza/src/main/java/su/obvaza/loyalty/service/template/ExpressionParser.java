/*
 * Validates a template expression against Python 2 expression grammar and reports what it refers
 * to. parse tokenizes the text into names, numbers, strings, ${...} variables and operators,
 * ending in an END token, then runs a recursive-descent parser from test down through comparisons,
 * binary levels and factor to atom and trailer. As the grammar methods consume tokens they add
 * plain names, attributes after a dot and lone string subscripts to one References object, which
 * is returned once all input is consumed. Each call uses a fresh parser, and any mismatch surfaces
 * as SyntaxException.
 */
package su.obvaza.loyalty.service.template;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Разбор выражения шаблона - выражения Python 2, которое вычисляет движок скидок; переменные шаблона ${имя}
 * считаются операндами. Проверяет синтаксис и собирает, к чему обращается выражение: имена, атрибуты
 * и строковые ключи в квадратных скобках.
 */
final class ExpressionParser {

    /**
     * Ошибка синтаксиса выражения.
     */
    static final class SyntaxException extends Exception {
        SyntaxException(String message) {
            super(message);
        }
    }

    /**
     * К чему обращается выражение.
     */
    static final class References {
        /** имена (check, object, cf...) */
        final Set<String> names = new HashSet<>();
        /** атрибуты после точки (функции cf, поля объектов) */
        final Set<String> attributes = new HashSet<>();
        /** строковые ключи в квадратных скобках */
        final Set<String> keys = new HashSet<>();

        boolean contains(String nodeName) {
            return names.contains(nodeName) || attributes.contains(nodeName) || keys.contains(nodeName);
        }
    }

    /**
     * END is appended once by the tokenizer and next() never moves past it, so lookahead beyond
     * the last real token sees END.
     */
    private enum Kind { NAME, NUMBER, STRING, VARIABLE, OP, END }

    private static final class Token {
        final Kind kind;
        final String text;
        /** содержимое строки без кавычек */
        final String value;

        Token(Kind kind, String text, String value) {
            this.kind = kind;
            this.text = text;
            this.value = value;
        }
    }

    /**
     * Reserved words that atom refuses as names and lambda refuses as parameters; True, False and
     * None are absent, so they are recorded as ordinary names.
     */
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(
            "and", "as", "assert", "break", "class", "continue", "def", "del", "elif", "else", "except", "exec",
            "finally", "for", "from", "global", "if", "import", "in", "is", "lambda", "not", "or", "pass", "print",
            "raise", "return", "try", "while", "with", "yield"));
    /**
     * The tokenizer takes the first entry matching at the current position, so each two-character
     * operator must stay ahead of its one-character prefix; with '<' first, '<=' would split into
     * '<' and '='.
     */
    private static final List<String> OPERATORS = Arrays.asList(
            "**", "//", "<<", ">>", "<=", ">=", "==", "!=", "<>",
            "+", "-", "*", "/", "%", "~", "<", ">", "|", "&", "^", "(", ")", "[", "]", "{", "}", ",", ":", ".", "=");
    /**
     * Hex literals with an optional long suffix, or decimal integers and floats with an optional
     * exponent and a long or imaginary suffix, so '1.5e3j' is one token.
     */
    private static final Pattern NUMBER = Pattern.compile(
            "0[xX][0-9a-fA-F]+[lL]?|(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][+-]?\\d+)?[lLjJ]?");
    /**
     * Only ASCII letters and digits between the braces: '${limit_2}' does not match and the
     * tokenizer reports a bad variable.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{[a-zA-Z0-9]+\\}");
    /**
     * Prefixes allowed before a quote, in u, b, r order; a word such as 'ru' does not match and
     * becomes a name followed by a separate string.
     */
    private static final Pattern STRING_PREFIX = Pattern.compile("[uU]?[bB]?[rR]?");

    private final List<Token> tokens;
    private final References references = new References();
    private int position;

    private ExpressionParser(List<Token> tokens) {
        this.tokens = tokens;
    }

    /**
     * Example: "cf.sum(check['total']) > ${limit}" yields names {cf, check}, attributes {sum} and
     * keys {total}. Only one test is parsed, so in 'a b' parsing stops after 'a' and the END check
     * reports 'b' as an extra element.
     */
    static References parse(String expression) throws SyntaxException {
        if (expression == null || expression.trim().isEmpty()) {
            throw new SyntaxException("Пустое выражение");
        }
        ExpressionParser parser = new ExpressionParser(tokenize(expression));
        parser.test();
        if (parser.peek().kind != Kind.END) {
            throw new SyntaxException("Лишний элемент '" + parser.peek().text + "'");
        }
        return parser.references;
    }

    // region tokenizer

    private static List<Token> tokenize(String expression) throws SyntaxException {
        List<Token> tokens = new ArrayList<>();
        int i = 0;
        int length = expression.length();
        while (i < length) {
            char c = expression.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (c == '$') {
                Matcher matcher = VARIABLE.matcher(expression).region(i, length);
                // lookingAt anchors at the region start, so a '$' that does not open a complete
                // ${name} exactly here is an error.
                if (!matcher.lookingAt()) {
                    throw new SyntaxException("Неверная переменная в позиции " + i);
                }
                tokens.add(new Token(Kind.VARIABLE, matcher.group(), null));
                i = matcher.end();
            } else if (Character.isLetter(c) || c == '_') {
                int end = i;
                while (end < length
                        && (Character.isLetterOrDigit(expression.charAt(end)) || expression.charAt(end) == '_')) {
                    end++;
                }
                String word = expression.substring(i, end);
                // A word directly followed by a quote and shaped like a prefix (u'x', r"x", br'x')
                // starts a string; the prefix is dropped from the token text.
                if (end < length && isQuote(expression.charAt(end)) && STRING_PREFIX.matcher(word).matches()) {
                    i = string(expression, end, tokens);
                } else {
                    tokens.add(new Token(Kind.NAME, word, null));
                    i = end;
                }
            } else if (isQuote(c)) {
                i = string(expression, i, tokens);
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < length && Character.isDigit(expression.charAt(i + 1)))) {
                Matcher matcher = NUMBER.matcher(expression).region(i, length);
                matcher.lookingAt();
                tokens.add(new Token(Kind.NUMBER, matcher.group(), null));
                i = matcher.end();
            } else {
                String operator = null;
                for (String candidate : OPERATORS) {
                    if (expression.startsWith(candidate, i)) {
                        operator = candidate;
                        break;
                    }
                }
                if (operator == null) {
                    throw new SyntaxException("Недопустимый символ '" + c + "' в позиции " + i);
                }
                tokens.add(new Token(Kind.OP, operator, null));
                i += operator.length();
            }
        }
        tokens.add(new Token(Kind.END, "", null));
        return tokens;
    }

    private static boolean isQuote(char c) {
        return c == '\'' || c == '"';
    }

    /**
     * @return позиция после строки, начинающейся кавычкой в позиции start
     */
    private static int string(String expression, int start, List<Token> tokens) throws SyntaxException {
        char quote = expression.charAt(start);
        // Three identical quotes at the start open a triple-quoted string that ends only at the
        // same three quotes; otherwise the single quote character is the delimiter.
        String delimiter = expression.startsWith(String.valueOf(quote).repeat(3), start)
                ? String.valueOf(quote).repeat(3) : String.valueOf(quote);
        StringBuilder value = new StringBuilder();
        int i = start + delimiter.length();
        while (i < expression.length()) {
            if (expression.startsWith(delimiter, i)) {
                // The token text keeps the quotes but not any prefix; value holds the content
                // after escape handling.
                tokens.add(new Token(Kind.STRING, expression.substring(start, i + delimiter.length()), value.toString()));
                return i + delimiter.length();
            }
            char c = expression.charAt(i);
            // An escape keeps only the character after the backslash, so 'a\'b' gives the value
            // a'b and '\n' gives n; a backslash as the last character is kept literally and the
            // string then counts as unclosed.
            if (c == '\\' && i + 1 < expression.length()) {
                value.append(expression.charAt(i + 1));
                i += 2;
            } else if (c == '\n' && delimiter.length() == 1) {
                break;
            } else {
                value.append(c);
                i++;
            }
        }
        throw new SyntaxException("Незакрытая строка в позиции " + start);
    }

    // endregion

    // region parser

    private Token peek() {
        return tokens.get(position);
    }

    /**
     * Clamped to the final END token, so peek(1) on the last real token returns END instead of
     * throwing.
     */
    private Token peek(int offset) {
        return tokens.get(Math.min(position + offset, tokens.size() - 1));
    }

    private Token next() {
        Token token = tokens.get(position);
        if (token.kind != Kind.END) {
            position++;
        }
        return token;
    }

    private boolean isOperator(String operator) {
        return peek().kind == Kind.OP && peek().text.equals(operator);
    }

    private boolean isKeyword(String keyword) {
        return peek().kind == Kind.NAME && peek().text.equals(keyword);
    }

    private boolean accept(String operatorOrKeyword) {
        if (isOperator(operatorOrKeyword) || isKeyword(operatorOrKeyword)) {
            next();
            return true;
        }
        return false;
    }

    private void expect(String operatorOrKeyword) throws SyntaxException {
        if (!accept(operatorOrKeyword)) {
            throw new SyntaxException("Ожидается '" + operatorOrKeyword + "' вместо '" + peek().text + "'");
        }
    }

    /**
     * Python's test: a lambda, or an or-expression optionally followed by 'if cond else value';
     * the else part recurses into test, so 'a if x else b if y else c' nests to the right.
     */
    private void test() throws SyntaxException {
        if (accept("lambda")) {
            lambda();
            return;
        }
        orTest();
        if (accept("if")) {
            orTest();
            expect("else");
            test();
        }
    }

    /**
     * Parameter names are consumed without being recorded, but their uses in the body reach atom,
     * so 'lambda x: x.y' adds x to names and y to attributes. 'lambda: 1' skips the loop because
     * the colon comes first.
     */
    private void lambda() throws SyntaxException {
        while (!isOperator(":")) {
            accept("*");
            accept("**");
            if (peek().kind != Kind.NAME || KEYWORDS.contains(peek().text)) {
                throw new SyntaxException("Неверный параметр lambda '" + peek().text + "'");
            }
            next();
            if (accept("=")) {
                test();
            }
            if (!accept(",")) {
                break;
            }
        }
        expect(":");
        test();
    }

    private void orTest() throws SyntaxException {
        andTest();
        while (accept("or")) {
            andTest();
        }
    }

    private void andTest() throws SyntaxException {
        notTest();
        while (accept("and")) {
            notTest();
        }
    }

    private void notTest() throws SyntaxException {
        if (accept("not")) {
            notTest();
        } else {
            comparison();
        }
    }

    /**
     * Comparisons chain, so 'a < b <= c' is accepted. 'not in' is taken only when the token after
     * 'not' is 'in'; a lone 'not' ends the comparison and is left unread.
     */
    private void comparison() throws SyntaxException {
        binary(0);
        while (true) {
            if (accept("<") || accept(">") || accept("==") || accept(">=") || accept("<=") || accept("!=")
                    || accept("<>") || accept("in")) {
                binary(0);
            } else if (isKeyword("not") && peek(1).kind == Kind.NAME && peek(1).text.equals("in")) {
                next();
                next();
                binary(0);
            } else if (accept("is")) {
                accept("not");
                binary(0);
            } else {
                return;
            }
        }
    }

    /** двуместные операции по убыванию приоритета: | ^ & сдвиги, сложение, умножение */
    private static final String[][] BINARY_LEVELS = {
            {"|"}, {"^"}, {"&"}, {"<<", ">>"}, {"+", "-"}, {"*", "/", "%", "//"}};

    /**
     * Index 0 binds loosest and the last level tightest, just above factor; each level parses the
     * next level, then loops while its own operators follow. For '1 + 2 * 3', the '+' level takes
     * 1 from the '*' level, then after '+' the '*' level takes 2 * 3 as one operand.
     */
    private void binary(int level) throws SyntaxException {
        if (level == BINARY_LEVELS.length) {
            factor();
            return;
        }
        binary(level + 1);
        while (acceptAny(BINARY_LEVELS[level])) {
            binary(level + 1);
        }
    }

    private boolean acceptAny(String[] operators) {
        for (String operator : operators) {
            if (isOperator(operator)) {
                next();
                return true;
            }
        }
        return false;
    }

    /**
     * Unary signs recurse before the atom and the power operand is itself a factor, so '-x ** 2'
     * parses as -(x ** 2) and '2 ** 3 ** 2' groups right to left.
     */
    private void factor() throws SyntaxException {
        if (accept("+") || accept("-") || accept("~")) {
            factor();
            return;
        }
        atom();
        boolean hasTrailer = true;
        while (hasTrailer) {
            hasTrailer = trailer();
        }
        if (accept("**")) {
            factor();
        }
    }

    /**
     * Consumes exactly one token before deciding; reaching END here means input stopped where an
     * operand was required, as in '1 +'.
     */
    private void atom() throws SyntaxException {
        Token token = next();
        switch (token.kind) {
            case NUMBER:
            case VARIABLE:
                return;
            case STRING:
                while (peek().kind == Kind.STRING) {
                    next();
                }
                return;
            case NAME:
                if (KEYWORDS.contains(token.text)) {
                    throw new SyntaxException("Неожиданное слово '" + token.text + "'");
                }
                references.names.add(token.text);
                return;
            case OP:
                if (token.text.equals("(")) {
                    sequence(")");
                    return;
                }
                if (token.text.equals("[")) {
                    sequence("]");
                    return;
                }
                if (token.text.equals("{")) {
                    dictionary();
                    return;
                }
                throw new SyntaxException("Неожиданный знак '" + token.text + "'");
            default:
                throw new SyntaxException("Выражение не закончено");
        }
    }

    /** кортеж, список или генератор до закрывающей скобки */
    private void sequence(String closing) throws SyntaxException {
        // Covers the empty form, a trailing comma as in '(a,)', and one comprehension such as '[x
        // for x in y]', after which the closing bracket must follow.
        if (accept(closing)) {
            return;
        }
        test();
        if (isKeyword("for")) {
            comprehension();
        } else {
            while (accept(",") && !isOperator(closing)) {
                test();
            }
        }
        expect(closing);
    }

    /**
     * The first element decides dict or set: after 'k: v' every further entry needs a colon, while
     * in a set such as '{a, b: c}' the colon stops the loop and the closing-brace check fails.
     */
    private void dictionary() throws SyntaxException {
        if (accept("}")) {
            return;
        }
        test();
        boolean isDictionary = accept(":");
        if (isDictionary) {
            test();
        }
        if (isKeyword("for")) {
            comprehension();
        } else {
            while (accept(",") && !isOperator("}")) {
                test();
                if (isDictionary) {
                    expect(":");
                    test();
                }
            }
        }
        expect("}");
    }

    /**
     * Loop targets go through binary and atom, so their names are recorded as names too. Several
     * for clauses and any number of if filters may follow; the iterable is an or-test, so an
     * unparenthesized 'a if b else c' is not taken there.
     */
    private void comprehension() throws SyntaxException {
        while (accept("for")) {
            binary(0);
            while (accept(",") && !isKeyword("in")) {
                binary(0);
            }
            expect("in");
            orTest();
            while (accept("if")) {
                orTest();
            }
        }
    }

    private boolean trailer() throws SyntaxException {
        if (accept("(")) {
            arguments();
            return true;
        }
        if (accept("[")) {
            subscript();
            while (accept(",") && !isOperator("]")) {
                subscript();
            }
            expect("]");
            return true;
        }
        if (accept(".")) {
            Token name = next();
            if (name.kind != Kind.NAME) {
                throw new SyntaxException("После точки ожидается имя вместо '" + name.text + "'");
            }
            references.attributes.add(name.text);
            return true;
        }
        return false;
    }

    /**
     * Keyword-argument names are skipped unrecorded while their values are parsed, so 'f(key=v)'
     * records f and v; a trailing comma as in 'f(a,)' leaves the loop at the closing parenthesis.
     */
    private void arguments() throws SyntaxException {
        while (!isOperator(")")) {
            if (accept("*") || accept("**")) {
                test();
            } else if (peek().kind == Kind.NAME && peek(1).kind == Kind.OP && peek(1).text.equals("=")) {
                next();
                next();
                test();
            } else {
                test();
                if (isKeyword("for")) {
                    comprehension();
                }
            }
            if (!accept(",")) {
                break;
            }
        }
        expect(")");
    }

    /**
     * A key is recorded only when the subscript is one string literal followed directly by ']' or
     * ',', so x['a'] and x['a', 'b'] record keys while x['a' + k] records none. Each slice bound
     * may be omitted, as in x[1:] or x[::2].
     */
    private void subscript() throws SyntaxException {
        Token first = peek();
        if (first.kind == Kind.STRING && peek(1).kind == Kind.OP
                && (peek(1).text.equals("]") || peek(1).text.equals(","))) {
            references.keys.add(first.value);
        }
        if (!isOperator(":")) {
            test();
        }
        if (accept(":")) {
            if (!isOperator(":") && !isOperator("]") && !isOperator(",")) {
                test();
            }
            if (accept(":") && !isOperator("]") && !isOperator(",")) {
                test();
            }
        }
    }

    // endregion
}

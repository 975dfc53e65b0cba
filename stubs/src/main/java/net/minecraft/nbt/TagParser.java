// Stand-in for the SNBT reader: {a:1b,b:2.5f,c:"x",d:{...},e:[...],f:[I;1,2]}.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        Tag tag = parser.value();
        parser.skip();
        if (!(tag instanceof CompoundTag compound) || parser.pos != text.length()) {
            throw parser.error("Expected a single compound");
        }
        return compound;
    }

    private Tag value() throws CommandSyntaxException {
        skip();
        if (peek('{')) {
            CompoundTag tag = new CompoundTag();
            pos++;
            while (!close('}')) {
                skip();
                String key = string();
                expect(':');
                tag.put(key, value());
                separator('}');
            }
            return tag;
        }
        if (peek('[')) {
            pos++;
            // Only int arrays are read; the game's [B; and [L; arrays fail here as a list at the
            // ';'.
            if (text.startsWith("I;", pos)) {
                pos += 2;
                java.util.List<Integer> values = new java.util.ArrayList<>();
                while (!close(']')) {
                    // Any numeric value is narrowed by intValue, so 2.5d gives 2, and a
                    // non-numeric element throws ClassCastException; the game rejects any element
                    // that is not an int.
                    values.add(((NumericTag) value()).getAsInt());
                    separator(']');
                }
                return new IntArrayTag(values.stream().mapToInt(Integer::intValue).toArray());
            }
            ListTag list = new ListTag();
            while (!close(']')) {
                // Elements of mixed types are kept, where the game's parser refuses them.
                list.add(value());
                separator(']');
            }
            return list;
        }
        boolean quoted = peek('"') || peek('\'');
        String word = string();
        return quoted ? new StringTag(word) : scalar(word);
    }

    private static Tag scalar(String word) {
        try {
            char suffix = Character.toLowerCase(word.charAt(word.length() - 1));
            String number = word.substring(0, word.length() - 1);
            return switch (suffix) {
                case 'b' -> new NumericTag(Tag.TAG_BYTE, Byte.parseByte(number));
                case 's' -> new NumericTag((byte) 2, Short.parseShort(number));
                case 'l' -> new NumericTag(Tag.TAG_LONG, Long.parseLong(number));
                case 'f' -> new NumericTag(Tag.TAG_FLOAT, Float.parseFloat(number));
                case 'd' -> new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(number));
                default -> word.contains(".") ? new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(word)) : new NumericTag(Tag.TAG_INT, Integer.parseInt(word));
            };
        } catch (NumberFormatException ex) {
            return word.equals("true") || word.equals("false") ? new NumericTag(Tag.TAG_BYTE, (byte) (word.equals("true") ? 1 : 0)) : new StringTag(word);
        }
    }

    private String string() throws CommandSyntaxException {
        skip();
        if (peek('"') || peek('\'')) {
            char quote = text.charAt(pos++);
            StringBuilder out = new StringBuilder();
            while (pos < text.length() && text.charAt(pos) != quote) {
                char c = text.charAt(pos++);
                // Any escaped character is kept; the game allows only an escaped quote or
                // backslash.
                out.append(c == '\\' && pos < text.length() ? text.charAt(pos++) : c);
            }
            expect(quote);
            return out.toString();
        }
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_-.+".indexOf(text.charAt(pos)) >= 0)) {
            pos++;
        }
        if (start == pos) {
            throw error("Expected value");
        }
        return text.substring(start, pos);
    }

    private void separator(char end) throws CommandSyntaxException {
        skip();
        if (peek(',')) {
            pos++;
        } else if (!peek(end)) {
            throw error("Expected ',' or '" + end + "'");
        }
    }

    private boolean close(char end) {
        skip();
        if (peek(end)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        skip();
        if (!peek(c)) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private boolean peek(char c) {
        return pos < text.length() && text.charAt(pos) == c;
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + pos + ": " + text);
    }
}

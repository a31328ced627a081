package org.fenrenex.util;

/**
 * Variable expander using a {@link VariableResolver} to resolve values. Supports
 * deep expansion of variables and optional fall backs, but not operations.
 */
public class VariableExpander {

    private final String startToken;

    private final String endToken;

    private VariableResolver resolver;

    public VariableExpander(String startToken, String endToken, VariableResolver resolver) {
        this(startToken, endToken);
        this.resolver = resolver;
    }

    /**
     * Without a resolver, expand(String) works only on text that has no variables.
     */
    public VariableExpander(String startToken, String endToken) {
        super();
        this.startToken = startToken;
        this.endToken = endToken;
    }

    public VariableResolver getResolver() {
        return resolver;
    }

    public String expand(String input) {
        return expand(input, getResolver(), startToken, endToken);
    }


    /**
     * For example, with "${" and "}", "x${a}y" and a=1 give "x1y". "${${k}}" with k=a and a=1
     * gives "1", innermost first.
     */
    public static String expand(String input, VariableResolver resolver,
         String startToken, String endToken) {

        boolean found = true;
        int depth = 0;
        String text = input;
        // Allows at most 256 replacements per call, so values that refer back to themselves end
        // the loop. Whatever text remains at that point is returned as it is.
        while(found && depth++ < 256) {

           // Look for start and end tokens
           int start = text.indexOf(startToken);
           if (start == -1) {
              found = false;
              continue;
           }

           // An unmatched start token ends expansion, and the text is returned with it left in
           // place.
           int end = text.indexOf(endToken, start + 1);
           if (end == -1) {
              found = false;
              continue;
           }
           // The innermost variable before that end token goes first, so a nested variable's end
           // does not cut the outer name short; the outer one follows in a later pass.
           start = text.lastIndexOf(startToken, end - startToken.length());

           String before = text.substring(0, start);
           String after = text.substring(end + endToken.length());
           String variable = text.substring(start + startToken.length(), end);

           // The variable name may itself contain variables
           variable = expand(variable, resolver, startToken, endToken);

           // Determine optional fall back variable
           String fallback = null;
           // The first '=' splits, so "${a=b=c}" looks up a with fallback "b=c", and "${a=}" falls
           // back to "".
           int equals = variable.indexOf('=');
           if (equals >= 0) {
              fallback = variable.substring(equals + 1);
              variable = variable.substring(0, equals);
           }

           // Now get the value

           String value = resolver.resolve(variable);
           // The fallback applies only to null; an empty string from the resolver is kept.
           if (value == null) {
              if (fallback == null) {
                 // One undefined variable without a fallback makes the whole expansion fail.
                 throw new RuntimeException("undefined variable: " + variable);
              } else {
                 value = fallback;
              }
           }
           // The inserted value is scanned again, so variables inside a resolved value are
           // expanded in later passes.
           text = before + value + after;
           // Look for further variables in the result
           found = true;
        }
        return text;
     }

}

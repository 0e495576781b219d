package app.doc;

public class ResourceIdResolver {
    public static int getResourceId(int i) {
        // Determine the resource ID based on the given integer
        return ((i == 1 || i == 2)) ? 2131623965 : i == 3 ? 2131624027 : i == 4 ? 2131623968 : i == 5 ? 2131624024 : i == 9 ? 2131624175 :
                i == 6 ? 2131624026 : (i == 7 || i == 8) ? 2131624016 : 2131624176;
    }
}

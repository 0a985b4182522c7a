// Plays the host's part: creates a project and a WBS through ProjectServiceImpl and looks the WBS up.
import kd.bd.assistant.api.ProjectServiceImpl;

public class Example {
    public static void main(String[] args) {
        ProjectServiceImpl service = new ProjectServiceImpl();
        Object projectId = service.createNewData(1L, "P001", "Plant", null, null, null, null, null, null, true)
                .getPkValue();
        service.createNewData("bd_wbs", java.util.Map.of("number", "W01", "project", projectId, "enable", true));
        System.out.println(service.queryBdWbs("P001", "W01", false, false, false));
    }
}

// D-pad navigation for the web screen: the arrow keys move focus to the nearest focusable
// element in that direction, Enter clicks the focused element. In a text field, left / right
// move the caret until it reaches the end of the text. The page state goes to
// AmoreNative._inputState(textFieldFocused, caretCanMoveLeft, caretCanMoveRight).
(function () {
    if (window.__amoreNav) return;
    window.__amoreNav = true;
    var SELECTOR = 'a[href], button, input, select, textarea, [tabindex]:not([tabindex="-1"]), [onclick]';

    function isText(el) {
        return el && (el.tagName === 'TEXTAREA' || (el.tagName === 'INPUT' && !/^(button|submit|reset|checkbox|radio|range|file|image)$/i.test(el.type)));
    }

    function report() {
        var el = document.activeElement, text = isText(el), left = false, right = false;
        if (text) {
            try {
                left = el.selectionStart > 0;
                right = el.selectionEnd < el.value.length;
            } catch (e) {}
        }
        if (window.AmoreNative) AmoreNative._inputState(text, left, right);
    }

    function candidates() {
        var list = document.querySelectorAll(SELECTOR), out = [];
        for (var i = 0; i < list.length; i++) {
            var el = list[i], r = el.getBoundingClientRect();
            if (el.disabled || r.width === 0 || r.height === 0) continue;
            out.push(el);
        }
        return out;
    }

    function move(dir) {
        var all = candidates(), cur = document.activeElement;
        if (!all.length) return;
        if (!cur || all.indexOf(cur) < 0) { all[0].focus(); return; }
        var a = cur.getBoundingClientRect(), ax = a.left + a.width / 2, ay = a.top + a.height / 2;
        var best = null, bestScore = Infinity;
        for (var i = 0; i < all.length; i++) {
            var el = all[i];
            if (el === cur) continue;
            var r = el.getBoundingClientRect(), x = r.left + r.width / 2, y = r.top + r.height / 2;
            var dx = x - ax, dy = y - ay, main, cross;
            if (dir === 'left') { main = -dx; cross = dy; }
            else if (dir === 'right') { main = dx; cross = dy; }
            else if (dir === 'up') { main = -dy; cross = dx; }
            else { main = dy; cross = dx; }
            if (main <= 0) continue;
            // Straight ahead wins over diagonal: the sideways distance counts double.
            var score = main + 2 * Math.abs(cross);
            if (score < bestScore) { bestScore = score; best = el; }
        }
        if (best) {
            best.focus();
            best.scrollIntoView({block: 'nearest', inline: 'nearest'});
        } else if (dir === 'up' || dir === 'down') {
            window.scrollBy(0, (dir === 'up' ? -1 : 1) * window.innerHeight / 2);
        }
    }

    var KEYS = {37: 'left', 38: 'up', 39: 'right', 40: 'down'};
    document.addEventListener('keydown', function (e) {
        var dir = KEYS[e.keyCode], el = document.activeElement;
        if (dir) {
            if (isText(el) && (dir === 'left' || dir === 'right')) {
                var atEdge = dir === 'left' ? el.selectionStart === 0 : el.selectionEnd >= el.value.length;
                if (!atEdge) return;
            }
            if (el && el.tagName === 'SELECT' && (dir === 'up' || dir === 'down')) return;
            e.preventDefault();
            move(dir);
            report();
        } else if (e.keyCode === 13 && el && el !== document.body && !isText(el) && el.tagName !== 'SELECT') {
            e.preventDefault();
            el.click();
        }
    }, true);
    document.addEventListener('keyup', report, true);
    document.addEventListener('focusin', report, true);
    report();
})();
